/*
 * Builds an update zip in the folder that materialServer serves, launches the program, and waits
 * for the same zip to arrive in the update folder under the application data folder. Equal length
 * ends the wait, after which the full bytes are compared and the server log must show the GET
 * request. Last, FleppoUpdater.INSTANCE must report that an update can be applied. updateZip is
 * shared with UpdateInstallTest, which places the zip directly and so skips the download.
 */
package de.mimeren.fleppo.player;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** The update zip of the binary server (the stand-in of stubs/server) is loaded in the background. */
public class UpdateDownloadTest {

    /** An update zip with a new program jar and a new material. */
    static File updateZip(File zip) throws Exception {
        // Creates any missing folders, so callers can pass a path inside a folder that does not
        // exist yet.
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A program jar at the top of the zip and a file below material/; UpdateInstallTest
            // looks for both in the working folder after the install.
            out.putNextEntry(new ZipEntry("Fleppo Player.jar"));
            out.write("neues Programm".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("material/neu/liesmich.txt"));
            out.write("neues Material".getBytes("UTF-8"));
        }
        return zip;
    }

    @Test
    public void updateZipIsDownloadedIntoTheUpdateFolder() throws Exception {
        prepare("sample");
        File served = updateZip(new File(WORK, "binary/update/update.zip"));
        File log = materialServer(new File(REPO, "stubs/material"), new File(WORK, "binary"));
        launch(false, "-w");
        File loaded = new File(System.getenv("XDG_DATA_HOME"), "MimeRen/Fleppo Home/update/update.zip");
        // A matching length only ends the polling; the byte comparison below is what proves the
        // content is identical.
        waitFor(() -> loaded.length() == served.length(), 20000);
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(loaded.toPath()));
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("GET /binary/update/update.zip"));
        assertTrue(FleppoUpdater.INSTANCE.isUpdatePossible());
    }
}
