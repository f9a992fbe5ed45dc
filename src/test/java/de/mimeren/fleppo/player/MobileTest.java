/*
 * Tests the program started with --mobileVersion, where the add-on data file and one material sit
 * only in the stick folder. Before any test, the stick tree is rebuilt and the data file and
 * material are moved into it, so the running program can reach them only there. One test checks
 * that settings land in the working folder, and one that the data file and material are read from
 * the stick. Methods run in name order so that the z-prefixed test, which deletes the data file in
 * use and ends the program, always runs last.
 */
package de.mimeren.fleppo.player;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.materials.MaterialHandler;
import de.mimeren.fleppo.player.settings.UserSettings;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The mobile version, with the add-on data file and a material on the USB stick stand-in. */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class MobileTest {

    /**
     * Absolute path, removed both before and after the class, so a run never sees a stick tree
     * left by an earlier one.
     */
    static final File STICK = new File("/media/FLEPPO-STICK");
    static final String HAUS = "snd/wort/haus.ogg";
    static FleppoPlayerApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        prepare("sample");
        deleteTree(STICK);
        new File(STICK, ".Fleppo").mkdirs();
        // Moved rather than copied, so the add-on exists only in the stick's .Fleppo folder.
        Files.move(dataFile("extra.sql", "extra.flp").toPath(), new File(STICK, ".Fleppo/extra.flp").toPath());
        File onStick = new File(STICK, "Fleppo/material/" + HAUS);
        onStick.getParentFile().mkdirs();
        // Taking haus.ogg out of the working folder leaves the stick as the only place the
        // material can be found from, which dataFilesAndMaterialsAreTakenFromTheStick relies on.
        Files.move(new File(WORK, "material/" + HAUS).toPath(), onStick.toPath());
        // Launched only after the stick tree is complete.
        app = launch(false, "-w", "--mobileVersion");
    }

    @AfterClass
    public static void removeStick() {
        deleteTree(STICK);
    }

    @Test
    public void settingsAreKeptBesideTheProgram() throws Exception {
        UserSettings.setBlinkTime(1234);
        File settings = new File(WORK, "mobile-settings.xml");
        // Polls for up to 10000 ms because the settings file may be written after setBlinkTime
        // returns; the match on "1234" proves the new value was stored, not just that a file
        // exists.
        waitFor(() -> settings.exists() && new String(Files.readAllBytes(settings.toPath()), "UTF-8").contains("1234"), 10000);
    }

    @Test
    public void dataFilesAndMaterialsAreTakenFromTheStick() throws Exception {
        assertTrue(app.getDataFileManager().getDatabaseDescriptions().contains("Zusatzpaket"));
        // Both sides are made canonical so that different spellings of the same path still compare
        // equal.
        assertEquals(new File(STICK, "Fleppo/material/" + HAUS).getCanonicalFile(), MaterialHandler.getInstance().find(HAUS).getCanonicalFile());
    }

    @Test
    public void zRemovingADataFileInUseEndsTheProgram() throws Exception {
        // The data file must really be gone; a false return fails here rather than in a later
        // wait.
        assertTrue(new File(STICK, ".Fleppo/extra.flp").delete());
        find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains("Fehler beim Zugriff auf ben\u00f6tigte Resourcen"));
        // The first dialog, matched on its message, is closed with OK before the confirmation that
        // follows.
        answer("OK");
        // the program asks once more before it ends
        answer("Yes", "Ja");
        // exitStatus is set only once the program has ended.
        waitFor(() -> exitStatus != null, 10000);
    }
}
