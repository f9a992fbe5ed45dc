package de.mimeren.fleppo.player.materials;

import static de.mimeren.fleppo.player.Fixture.*;
import static de.mimeren.fleppo.player.panel.exercises.ExercisesTest.open;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A material that is only on the material server (the stand-in of stubs/server). */
public class MaterialsTest {

    static final String HAUS = "snd/wort/haus.ogg";

    @Test
    public void materialOnlyOnTheServerIsDownloadedIntoTheMaterialFolder() throws Exception {
        prepare("sample");
        File local = new File(WORK, "material/" + HAUS);
        assertTrue(local.delete());
        File log = materialServer(new File(REPO, "stubs/material"), new File(WORK, "binary"));
        launch(false, "-w");
        open("Hören", "Wort hören", "Leicht");
        assertArrayEquals(Files.readAllBytes(new File(REPO, "stubs/material/" + HAUS).toPath()), Files.readAllBytes(local.toPath()));
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("GET /material/" + HAUS));
        // the next start finds it on disk
        assertEquals(local.getCanonicalFile(), MaterialHandler.getInstance().find(HAUS).getCanonicalFile());
        // a loader hands on where it put what it downloaded
        assertTrue(local.delete());
        MaterialLoader loader = new MaterialLoader();
        loader.addFile(HAUS);
        loader.rumble();
        waitFor(loader::isReady, 20000);
        assertEquals(local.getCanonicalFile(), new File(loader.getPath(HAUS)).getCanonicalFile());
    }
}
