package de.mimeren.fleppo.player;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The copy tool mode, started as a user does, without a display. */
public class CopyToolTest {

    @Test
    public void copyCopiesTheFileAndEnds() throws Exception {
        File from = dataFile("sample.sql", "kopie-quelle.flp");
        File to = new File(WORK, "kopie ziel.flp");
        to.delete();
        ProcessBuilder java = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), FleppoPlayerApp.class.getName(),
                "--copy", "--from", from.getPath(), "--to", to.getPath());
        java.environment().remove("DISPLAY");
        Process copy = java.inheritIO().start();
        assertTrue(copy.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, copy.exitValue());
        assertArrayEquals(Files.readAllBytes(from.toPath()), Files.readAllBytes(to.toPath()));
        from.delete();
        to.delete();
    }
}
