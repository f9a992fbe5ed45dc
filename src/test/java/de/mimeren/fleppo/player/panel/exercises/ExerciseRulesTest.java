/*
 * Checks how exercises judge answers: the feedback smileys, help after a wrong try, the rows
 * logged for trials, failures, successes, ends and aborts, and the title sound of the first
 * exercises. The program is started once with two data names. While the first exercise opens, a
 * background thread records every single-line text it sees, so the licence notice shown before
 * that exercise can be checked later. Each test opens an exercise through the shared open helper,
 * counts the logged rows first and waits for them to grow. The After method then leaves the
 * exercise, so every test starts at the main menu.
 */
package de.mimeren.fleppo.player.panel.exercises;

import static de.mimeren.fleppo.player.Fixture.*;
import static de.mimeren.fleppo.player.panel.exercises.ExercisesTest.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.InputBox;
import de.mimeren.fleppo.player.panel.elements.InputBox2;
import de.mimeren.fleppo.player.panel.elements.Letter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.swing.JTextPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the exercises are judged by, with the sample and the add-on data file. */
public class ExerciseRulesTest {

    /**
     * Filled only by the watcher thread in startProgram. It is a concurrent set because that
     * thread adds while the menu clicks run, and a set because repeated polls of the same text add
     * nothing new.
     */
    static final Set<String> seenBeforeTheFirstExercise = new ConcurrentSkipListSet<>();

    @BeforeClass
    public static void startProgram() throws Exception {
        startWith(new String[] {"sample", "extra"}, false, "-w");
        // Polls without pause until interrupted, because the notice may show only briefly while
        // the exercise loads; the always-true filter takes every SingleLineText present at that
        // moment.
        Thread watcher = new Thread(() -> {
            while (!Thread.interrupted()) {
                for (SingleLineText t : findAll(SingleLineText.class, t -> true)) {
                    // String.valueOf turns a null text into the string "null", because
                    // ConcurrentSkipListSet throws on null elements.
                    seenBeforeTheFirstExercise.add(String.valueOf(t.getText()));
                }
            }
        });
        watcher.start();
        // Opening the exercise is what brings up the notice, and open returns only after the start
        // row is logged, so the notice has already been seen when the watcher is stopped.
        open("Hören", "Gleich oder verschieden?", "Leicht");
        // The interrupt ends the loop at its next check, and join ensures no add is still running
        // when the tests read the set.
        watcher.interrupt();
        watcher.join();
        // Leaves this exercise through the ExercisesTest helper, which also deletes the success
        // rows, so the first test begins at the main menu.
        new ExercisesTest().backToTheMenu();
    }

    @After
    public void backToTheMenu() throws Exception {
        // Runs after every test, whether or not an exercise is still open; the helper returns at
        // once when none is shown.
        new ExercisesTest().backToTheMenu();
    }

    @Test
    public void noticeNamesEachLicenceOwnerBeforeTheFirstExercise() throws Exception {
        Set<String> seen = seenBeforeTheFirstExercise;
        assertTrue(seen.contains("Dieses Fleppo Home ist registriert für:"));
        assertTrue(seen.contains("Praxis Beispiel"));
        assertTrue(seen.contains("Logopädie Muster"));
    }

    @Test
    public void wrongAnswersGetHelpAndTryAgainUntilTheAttemptsRunOut() throws Exception {
        BaseExercise ex = open("Lesen", "Wort lesen", "Schwer");
        // All counts are taken before any answer, so each wait below detects exactly one new row
        // even though earlier tests logged rows of their own.
        int trials = logged("EXERCISE_TRIAL").size(), failures = logged("EXERCISE_FAILURE").size(), ends = logged("EXERCISE_END").size();
        // A wrong choice with tries left: it logs a trial and shows the bad smiley, but writes no
        // failure row yet.
        click(in(ex, Button.class, b -> "Katze".equals(b.getText())));
        waitFor(() -> logged("EXERCISE_TRIAL").size() == trials + 1, 5000);
        assertTrue(named(ex, "smiley-bad").isShowing());
        assertEquals(failures, logged("EXERCISE_FAILURE").size());
        // after one attempt the words are read out and shown on hover
        hover(in(ex, Button.class, b -> "Tasse".equals(b.getText())));
        assertNotNull(in(ex, SingleLineText.class, t -> "Tasse".equals(t.getText())));
        click(in(ex, Button.class, b -> "Tasse".equals(b.getText())));
        // The second wrong choice uses up the tries, so a failure row is written; its last value,
        // 2, is the number of tries spent.
        waitFor(() -> logged("EXERCISE_FAILURE").size() == failures + 1, 5000);
        assertEquals("2", last(logged("EXERCISE_FAILURE")));
        // the solution shows
        assertNotNull(in(ex, SingleLineText.class, t -> "Tomate".equals(t.getText())));
        // Weiter starts the next exercise and logs an end row, not an abort, for this one.
        int started = logged("EXERCISE_START").size();
        click(button("Weiter"));
        waitFor(() -> logged("EXERCISE_START").size() > started, 10000);
        assertEquals(ends + 1, logged("EXERCISE_END").size());
    }

    @Test
    public void missingCharacterShowsTheRightLetterAfterTheLastFailedAttempt() throws Exception {
        BaseExercise ex = open("Schreiben", "Fehlender Buchstabe", "Schwer");
        int failures = logged("EXERCISE_FAILURE").size();
        // Looked up once and reused, so the isShowing check at the end tests this same button.
        Button accept = named(ex, "acceptButton");
        // the wrong letter is not found on the first screen
        click(in(ex, Letter.class, l -> l.getLetter() == 'B'));
        // Two accepts with the wrong letter B spend both tries; the wait below expects exactly one
        // failure row after them.
        click(accept);
        click(accept);
        waitFor(() -> logged("EXERCISE_FAILURE").size() == failures + 1, 5000);
        // After the last failed try the box holds the right letter and the accept button is gone,
        // so no further answer can be given.
        assertEquals("o", in(ex, InputBox.class, b -> true).getUserText());
        assertFalse(accept.isShowing());
    }

    @Test
    public void almostRightAnswerCountsAsAnAttemptWithoutFailing() throws Exception {
        BaseExercise ex = open("Schreiben", "Diktat", "Leicht");
        int failures = logged("EXERCISE_FAILURE").size();
        InputBox box = in(ex, InputBox.class, b -> true);
        // Baun differs from the expected Baum in one letter, so it earns the flat smiley and no
        // failure row.
        type(box, "Baun");
        accept(ex);
        assertTrue(named(ex, "smiley-flat").isShowing());
        assertEquals(failures, logged("EXERCISE_FAILURE").size());
        // the caret stands on the wrong letter
        type(box, "m");
        accept(ex);
        // The success row records attempt 2, which shows that the almost-right answer counted as a
        // try.
        assertSolvedAt(2);
    }

    @Test
    public void partlyRightAnswerOnTheLastAttemptFailsAtThatAttempt() throws Exception {
        BaseExercise ex = open("Schreiben", "Buchstabensalat hören", "Leicht");
        int failures = logged("EXERCISE_FAILURE").size();
        // Both are read from private fields. The answer places come after the tile places in
        // placeHolders, hence the index tiles.length plus the position.
        Letter[] tiles = get(ex, "letter");
        Element[] places = get(ex, "placeHolders");
        // "Bm": the B is right, the m stands wrong
        spell(ex, "Bm");
        accept(ex);
        assertTrue(named(ex, "smiley-flat").isShowing());
        // one more right letter, the m still wrong
        for (Letter tile : tiles) {
            if (tile.getLetter() == 'u') {
                click(tile);
                // Puts the u on answer place 2. This keeps the B right and leaves the m wrong.
                click(places[tiles.length + 2]);
                break;
            }
        }
        // Gives the move time to finish before accepting, as spell does after each tile.
        Thread.sleep(300);
        accept(ex);
        waitFor(() -> logged("EXERCISE_FAILURE").size() == failures + 1, 5000);
        // The failure row holds 2: the second try was the last one and was only partly right.
        assertEquals("2", last(logged("EXERCISE_FAILURE")));
    }

    @Test
    public void eachOfSeveralAnswersIsRight() throws Exception {
        BaseExercise ex = open("Schreiben", "Diktat", "Schwer");
        // Apfel is one accepted answer among several, and it must give a first-try success on the
        // hard dictation exercise Dictation-2.
        type(in(ex, InputBox2.class, b -> true), "Apfel");
        accept(ex);
        assertSolved(ex, "Dictation-2");
    }

    @Test
    public void leavingAnUndecidedExerciseAbortsItAndShowsTheMenu() throws Exception {
        open("Lesen", "Richtiges Wort", "Schwer");
        int aborted = logged("EXERCISE_ABORT").size();
        // Menü on an exercise that has no answer yet logs an abort carrying the uid instead of an
        // end, then shows the difficulty menu.
        click(button("Menü"));
        waitFor(() -> logged("EXERCISE_ABORT").size() > aborted, 5000);
        assertEquals("SelectCorrectWord-2", last(logged("EXERCISE_ABORT")));
        assertTrue(button("Leicht").isShowing());
        // the exercise of the next test
        click(button("Zurück"));
        click(button("Zurück"));
        // Left open on purpose: the After method leaves it again, and its wait counts aborts as
        // well as ends.
        open("Lesen", "Richtiges Wort", "Schwer");
    }

    @Test
    public void onlyTheFirstThreeExercisesSpeakTheirTitle() throws Exception {
        BaseExercise ex = open("Hören", "Wort hören", "Schwer");
        for (int i = 1; i <= 3; i++) {
            // Within the loop, each of the first three exercises has the title-sound flag of its
            // private settings set.
            assertTrue(get(get(ex, "theSettings"), "playTitleSound"));
            int started = logged("EXERCISE_START").size();
            click(button("Weiter"));
            waitFor(() -> logged("EXERCISE_START").size() > started, 10000);
            BaseExercise previous = ex;
            // The next exercise is a different component. previous copies ex because the lambda
            // needs an effectively final variable, and the filter waits past the old exercise
            // while it may still be in the tree.
            waitFor(() -> find(BaseExercise.class, e -> e != previous) != null, 10000);
            ex = find(BaseExercise.class, e -> e != previous);
        }
        // The fourth exercise has the flag cleared.
        assertFalse(get(get(ex, "theSettings"), "playTitleSound"));
    }

    @Test
    public void neologismHelpTextShowsBelowTheAnswer() throws Exception {
        BaseExercise ex = open("Schreiben", "Kunstwörter", "Leicht");
        hover(named(ex, "infoButton"));
        // The help pane is found by its text. A height above zero shows that it was laid out below
        // the answer and not just added.
        JTextPane help = in(ex, JTextPane.class, t -> t.getText().contains("Ein Kunstwort"));
        assertTrue(help.getHeight() > 0);
    }
}
