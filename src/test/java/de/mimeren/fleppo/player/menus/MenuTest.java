/*
 * Starts the program once in window mode. One test walks from Lesen through Wort lesen to the two
 * difficulties, back up twice and out through Beenden, and then waits for PLAYER_END in the
 * statistics. The other test builds its own frame with a downscale title label and an HTML XLabel
 * and checks how they are measured.
 */
package de.mimeren.fleppo.player.menus;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.FleppoLabel;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.XLabel;

import java.awt.FlowLayout;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    static FleppoPlayerApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = start(false, "-w");
    }

    /**
     * Matches on the exact button text.
     */
    static Button button(String text) throws InterruptedException {
        return find(Button.class, b -> text.equals(b.getText()));
    }

    @Test
    public void navigatesToTheDifficultiesAndBackThenEnds() throws Exception {
        click(button("Lesen"));
        click(button("Wort lesen"));
        assertNotNull(button("Leicht"));
        assertNotNull(button("Schwer"));
        // Each Zurück goes up one level: first to the list that holds Richtiges Wort, then to the
        // main menu that holds Beenden.
        click(button("Zurück"));
        assertNotNull(button("Richtiges Wort"));
        click(button("Zurück"));
        click(button("Beenden"));
        // Beenden asks for confirmation first; answer() is given both the English and the German
        // button text.
        answer("Yes", "Ja");
        waitFor(() -> statistics("SELECT event_code FROM statistics").contains("PLAYER_END"), 10000);
    }

    @Test
    public void labelsAreMeasuredForTheTextTheyShow() throws Exception {
        FleppoLabel title = FleppoLabel.newDownscaleLabel(new FontSizeScaler());
        XLabel html = new XLabel("<html>Haus<br>Maus</html>");
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame();
            f.setLayout(new FlowLayout());
            f.add(title);
            f.add(html);
            f.setSize(300, 200);
            f.setVisible(true);
            return f;
        });
        // Lets the frame be shown and laid out before any size is read.
        idle();
        // a displayed title that gets a longer text asks for more room
        int shortWidth = onEdt(() -> {
            // The text is set and the size read in the same event dispatch task, so the width
            // belongs to the text just set.
            title.setText("Hören");
            return title.getPreferredSize().width;
        });
        assertTrue(onEdt(() -> {
            title.setText("Hören: welches Wort?");
            return title.getPreferredSize().width;
        }) > shortWidth);
        // an HTML text without body tags is measured too
        assertTrue(onEdt(() -> html.getMaximumFontSize()) > 0);
        onEdt(() -> {
            // Disposed so the test frame does not stay open after the test.
            frame.dispose();
            return null;
        });
    }
}
