/*
 * Starts the program with statistics disabled. It checks that the options menu offers licence
 * information but no statistics entry, and that opening and leaving an exercise creates no
 * statistics database under XDG_DATA_HOME. The test does its own start instead of using a
 * BeforeClass method.
 */
package de.mimeren.fleppo.player.statistics;

import static de.mimeren.fleppo.player.Fixture.*;
import static de.mimeren.fleppo.player.statistics.StatisticsTest.button;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.exercises.BaseExercise;

import java.io.File;

import org.junit.Test;

public class StatisticsDisabledTest {

    @Test
    public void withoutStatisticsOptionsHaveNoStatisticsAndExercisesWriteNothing() throws Exception {
        start(false, "-w", "--disableStatistics");
        click(button("Optionen"));
        assertNotNull(button("Lizenzinformationen"));
        assertTrue(findAll(Button.class, b -> "Statistiken".equals(b.getText())).isEmpty());
        click(button("Zurück"));
        click(button("Hören"));
        click(button("Gleich oder verschieden?"));
        click(button("Leicht"));
        // Only waits for the exercise to show; the result is not needed.
        find(BaseExercise.class, e -> true);
        click(button("Menü"));
        assertFalse(new File(System.getenv("XDG_DATA_HOME"), "MimeRen/Fleppo Home/statistics.db").exists());
    }
}
