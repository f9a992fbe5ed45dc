/*
 * Puts an update zip straight into the application data update folder, as if an earlier start had
 * downloaded it. It then compiles stubs/tools/Tools.java into tools.jar in the working folder and
 * starts the program's main method. The program must end with status 0. Afterwards the program jar
 * and the material from the zip must appear in the working folder, and the zip must be gone.
 */
package de.mimeren.fleppo.player;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * An update zip loaded at an earlier start is handed to the external updater (the stand-ins
 * stubs/tools/Tools.java as tools.jar and stubs/bin/gksudo), which applies it.
 */
public class UpdateInstallTest {

    /**
     * Runs an external command with its output shown in the test's console; the test fails if the
     * command takes over 120 seconds or exits with a nonzero code.
     */
    static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    @Test
    public void startInstallsTheUpdateAndEnds() throws Exception {
        prepare("sample");
        File zip = UpdateDownloadTest.updateZip(new File(System.getenv("XDG_DATA_HOME"), "MimeRen/Fleppo Home/update/update.zip"));
        File classes = new File(WORK, "tools-classes");
        // Uses javac and jar from the bin folder of the JVM running the test.
        String jdk = new File(System.getProperty("java.home"), "bin").getPath();
        run(jdk + "/javac", "-d", classes.getPath(), new File(REPO, "stubs/tools/Tools.java").getPath());
        // "cfe" creates tools.jar with Tools as its entry point, taking the compiled classes from
        // the tools-classes folder.
        run(jdk + "/jar", "cfe", new File(WORK, "tools.jar").getPath(), "Tools", "-C", classes.getPath(), ".");
        // Removing the current jar means the later existence check can pass only through the jar
        // taken from the zip.
        new File(WORK, "Fleppo Player.jar").delete();

        // Called before main, since the wait on exitStatus below depends on it.
        trapExit();
        FleppoPlayerApp.main(new String[] {"-w"});
        waitFor(() -> exitStatus != null, 30000);
        assertEquals(0, exitStatus.intValue());
        File program = new File(WORK, "Fleppo Player.jar");
        // A separate wait with its own 30 seconds, because the jar and zip are still being handled
        // after the exit status has been set.
        waitFor(() -> program.exists() && !zip.exists(), 30000);
        assertEquals("neues Programm", new String(Files.readAllBytes(program.toPath()), "UTF-8"));
        assertTrue(new File(WORK, "material/neu/liesmich.txt").exists());
    }
}
