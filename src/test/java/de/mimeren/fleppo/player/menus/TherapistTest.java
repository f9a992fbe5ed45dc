/*
 * Starts the program in debug mode with -d and with TherapistModel as the root menu through -m.
 * The first test checks the full-screen window, the statistics file in the working folder and that
 * every handler of the de.mimeren logger is at FINEST. The second clicks an area of the image map,
 * opens the therapist menu, starts an exercise and waits for its EXERCISE_START record in the
 * statistics.
 */
package de.mimeren.fleppo.player.menus;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

/** The therapist model as root menu, full screen and in debug mode. */
public class TherapistTest {

    static FleppoPlayerApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = start(false, "-d", "-m", "TherapistModel");
    }

    @Test
    public void startsFullScreenInDebugModeWithStatisticsInTheWorkingFolder() throws Exception {
        // full screen where the window manager can maximise, else a plain window
        boolean maximisable = app.getMainPanel().getToolkit().isFrameStateSupported(JFrame.MAXIMIZED_BOTH);
        // The window is undecorated exactly when MAXIMIZED_BOTH is supported.
        assertEquals(maximisable, app.getMainPanel().isUndecorated());
        assertTrue(new File(WORK, "statistics.db").length() > 0);
        // If the logger has no handlers, the loop checks nothing and passes.
        for (Handler h : Logger.getLogger("de.mimeren").getHandlers()) {
            assertEquals(Level.FINEST, h.getLevel());
        }
    }

    @Test
    public void mapAreaOpensTheTherapistMenuWhichStartsTheChosenExercise() throws Exception {
        // Matched by class name, since ImageMap is an inner class of MapMenu.
        JPanel map = find(JPanel.class, p -> p.getClass().getName().endsWith("MapMenu$ImageMap"));
        // the small map (620 x 340) is centred; th-auditiv is at 22,44 114x37 of it
        int x = Math.max(0, (map.getWidth() - 620) / 2) + 22 + 57;
        int y = Math.max(0, (map.getHeight() - 340) / 2) + 44 + 18;
        clickAt(map, x, y);
        click(find(Button.class, b -> "Wort hören".equals(b.getText())));
        click(find(Button.class, b -> "Schwer".equals(b.getText())));
        click(find(Button.class, b -> "Übung starten".equals(b.getText())));
        assertNotNull(find(SingleLineText.class, t -> "Dieses Fleppo Home ist registriert für:".equals(t.getText())));
        // Polls for up to 20 seconds until an EXERCISE_START entry in statistics.db contains this
        // text.
        waitFor(() -> logged(new File(WORK, "statistics.db"), "EXERCISE_START").contains("ListenWord_Sound-2||hoeren2||2"), 20000);
    }
}
