/*
 * Starts the program with two data files, the sample and the add-on. Before each test, @Before
 * clicks Optionen, and each test ends with Zurück, so the next one again starts from the main
 * menu. The tests check that user settings are stored in UserSettings and read by a new
 * SettingsPanel, and that the licence page shows both packages and copies one licence to the
 * clipboard. They also check that switching the basic package off and on changes the menus and
 * exercise lists once the options are left.
 */
package de.mimeren.fleppo.player.menus;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.YesNoButton;
import de.mimeren.fleppo.player.panel.elements.YesNoQuestionButton;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.XLabel;
import de.mimeren.fleppo.player.settings.UserSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Optionen with two installed packages (the sample and the add-on data file). */
public class OptionsTest {

    static FleppoPlayerApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = startWith(new String[] {"sample", "extra"}, false, "-w");
    }

    @Before
    public void openOptions() throws Exception {
        click(button("Optionen"));
    }

    static Button button(String text) throws InterruptedException {
        return find(Button.class, b -> text.equals(b.getText()));
    }

    /** The Button inside the named panel of a yes/no switch. */
    static Button switchButton(Container yesNo, String panelName) {
        return onEdt(() -> {
            for (Component c : yesNo.getComponents()) {
                if (panelName.equals(c.getName())) {
                    return (Button) ((JPanel) c).getComponent(0);
                }
            }
            return null;
        });
    }

    @Test
    public void settingsAreStoredAndShownAgainAfterARestart() throws Exception {
        click(button("Nutzereinstellungen"));
        List<JSlider> sliders = findAll(JSlider.class, s -> true);
        assertEquals(2, sliders.size());
        // JSlider keeps its value within its range, so the value is read back after setting
        // instead of assuming old + 200.
        int chosen = onEdt(() -> {
            sliders.get(0).setValue(sliders.get(0).getValue() + 200);
            return sliders.get(0).getValue();
        });
        YesNoQuestionButton visual = find(YesNoQuestionButton.class, b -> true);
        click(switchButton(visual, "pnlNo"));
        // Clicking No on the first YesNoQuestionButton sets visual feedback to False, not just to
        // something other than True.
        assertEquals(UserSettings.TriState.False, UserSettings.isVisualFeedbackEnabled());
        assertEquals(chosen, UserSettings.getBlinkTime());
        // a new start reads the stored settings
        SettingsPanel again = onEdt(SettingsPanel::new);
        JSlider shown = onEdt(() -> (JSlider) firstIn(again, JSlider.class));
        assertEquals(chosen, shown.getValue());
        // the top of the range can be chosen as well
        int top = onEdt(() -> {
            // Setting the maximum shows that 3000 is the top of the range and that it is stored as
            // well.
            sliders.get(0).setValue(sliders.get(0).getMaximum());
            return sliders.get(0).getValue();
        });
        assertEquals(3000, top);
        assertEquals(3000, UserSettings.getBlinkTime());
        click(button("Zurück"));
    }

    /**
     * Searches depth first in component order and returns the first match, or null. Since every
     * Swing component is a Container, every level below root is searched.
     */
    static Component firstIn(Container root, Class<?> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = firstIn((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void licenceInformationShowsVersionOwnersAndEula() throws Exception {
        click(button("Lizenzinformationen"));
        assertNotNull(find(XLabel.class, l -> l.getText().endsWith("Version: 2.0")));
        assertNotNull(find(JTextArea.class, t -> t.getText().equals("Praxis Beispiel\nMusterweg 1\n12345 Musterstadt")));
        assertNotNull(find(JTextArea.class, t -> t.getText().startsWith("Logopädie Muster\n")));
        assertNotNull(find(JTextArea.class, t -> t.getText().startsWith("Lizenzvertrag für Endnutzer")));
        // There is one copy button per installed package, so two here. Either licence may end up
        // on the clipboard, since the check below accepts either owner's text first.
        List<Button> copy = findAll(Button.class, b -> "Lizenz in Zwischenablage kopieren".equals(b.getText()));
        assertEquals(2, copy.size());
        click(copy.get(1));
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(copied.startsWith("Logopädie Muster\n") || copied.startsWith("Praxis Beispiel\n"));
        click(button("Zurück"));
    }

    @Test
    public void menuAndExerciseListsFollowThePackagesSwitchedOnWhenOptionsAreLeft() throws Exception {
        // With both packages on, lesen2 at level 1 has 3 exercises; with the basic package off, it
        // has 2.
        assertEquals(3, app.getDataFileManager().getExerciseList("lesen2", "1").size());
        click(button("Installierte Pakete"));
        YesNoButton basic = find(YesNoButton.class, b -> onEdt(() -> {
            // The ancestor of the button's parent is the row that holds it; the switch is the one
            // whose row has an XLabel mentioning Grundpaket.
            for (Component c : SwingUtilities.getAncestorOfClass(Container.class, b.getParent()).getComponents()) {
                if (c instanceof XLabel && ((XLabel) c).getText().contains("Grundpaket")) {
                    return true;
                }
            }
            return false;
        }));
        click(switchButton(basic, "pnlNo"));
        // Polls for up to 5 seconds until DataFileManager reports the package as off.
        waitFor(() -> !DataFileManager_isEnabled("Grundpaket"), 5000);
        click(button("Zurück"));
        // only the add-on's reading exercises are left
        assertTrue(findAll(Button.class, b -> "Hören".equals(b.getText())).isEmpty());
        assertEquals(2, app.getDataFileManager().getExerciseList("lesen2", "1").size());
        click(button("Lesen"));
        assertNotNull(button("Wort lesen"));
        assertTrue(findAll(Button.class, b -> "Richtiges Wort".equals(b.getText())).isEmpty());
        click(button("Zurück"));

        click(button("Optionen"));
        click(button("Installierte Pakete"));
        // Reuses the switch found on the first visit, so this step needs the packages page to show
        // the same component when it is opened again.
        click(switchButton(basic, "pnlYes"));
        waitFor(() -> DataFileManager_isEnabled("Grundpaket"), 5000);
        click(button("Zurück"));
        assertNotNull(button("Hören"));
        assertEquals(3, app.getDataFileManager().getExerciseList("lesen2", "1").size());
    }

    static boolean DataFileManager_isEnabled(String description) {
        return de.mimeren.fleppo.player.datafile.DataFileManager.isDatafileEnabled(description);
    }
}
