package de.mimeren.fleppo.player.materials;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.exercises.BaseExercise;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Test;

/** With -o a material that is not on disk is not fetched: the exercise returns to the menu. */
public class OfflineTest {

    /** Opens an exercise whose material is missing, answers the program's warning and returns its text. */
    static String exerciseWithMissingMaterialReturnsToTheMenu() throws Exception {
        click(find(Button.class, b -> "Hören".equals(b.getText())));
        click(find(Button.class, b -> "Wort hören".equals(b.getText())));
        click(find(Button.class, b -> "Leicht".equals(b.getText())));
        JOptionPane warning = find(JOptionPane.class, p -> p.getMessageType() == JOptionPane.WARNING_MESSAGE);
        answer("Yes", "Ja");
        waitFor(() -> findAll(BaseExercise.class, e -> true).isEmpty()
                && !findAll(Button.class, b -> "Leicht".equals(b.getText())).isEmpty(), 20000);
        return String.valueOf(warning.getMessage());
    }

    @Test
    public void offlineTheExerciseReturnsToTheMenuWithoutARequest() throws Exception {
        prepare("sample");
        assertTrue(new File(WORK, "material/" + MaterialsTest.HAUS).delete());
        File log = materialServer(new File(REPO, "stubs/material"), new File(WORK, "binary"));
        launch(false, "-w", "-o");
        // the message is shown with its parameters
        assertTrue(exerciseWithMissingMaterialReturnsToTheMenu().contains("Download der Übung fehlgeschlagen. Code: IsOffline"));
        assertFalse(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("/material/"));
    }
}
