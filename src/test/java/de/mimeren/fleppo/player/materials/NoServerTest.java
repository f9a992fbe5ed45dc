package de.mimeren.fleppo.player.materials;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** No referrer and no material server reachable: the exercise returns to the menu. */
public class NoServerTest {

    @Test
    public void withoutServerTheExerciseReturnsToTheMenu() throws Exception {
        prepare("sample");
        assertTrue(new File(WORK, "material/" + MaterialsTest.HAUS).delete());
        launch(false, "-w");
        OfflineTest.exerciseWithMissingMaterialReturnsToTheMenu();
    }
}
