/*
 * Solves one exercise of each kind through the menu with the right answer, then checks the happy
 * feedback and the statistics rows. The static helpers are shared with ExerciseRulesTest. open
 * clicks category, entry and difficulty and waits for a new start row. in and named restrict
 * lookups to the open exercise. assertSolved checks the first-try success row and the uid of the
 * last start row. After each test, backToTheMenu leaves the exercise, waits for its end or abort
 * row, returns to the main menu and deletes the success rows, so the next success check sees only
 * its own row.
 */
package de.mimeren.fleppo.player.panel.exercises;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.InputBox;
import de.mimeren.fleppo.player.panel.elements.Letter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;

import java.awt.Component;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each exercise class, loaded from the sample data file through the menu and solved right. */
public class ExercisesTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        start(false, "-w");
    }

    /** Opens the exercise of a menu entry and difficulty, as a user does, once it has started. */
    public static BaseExercise open(String category, String entry, String difficulty) throws Exception {
        // The start rows are counted first, so the wait notices the new one whatever earlier tests
        // logged; the 20-second limit leaves time to load the exercise.
        int started = logged("EXERCISE_START").size();
        click(button(category));
        click(button(entry));
        click(button(difficulty));
        waitFor(() -> logged("EXERCISE_START").size() > started, 20000);
        // Takes whichever BaseExercise find returns, so callers rely on the previous exercise
        // having been left.
        return find(BaseExercise.class, e -> true);
    }

    static Button button(String text) throws InterruptedException {
        // Matches by shown text in any window, so it does not tell apart two shown buttons with
        // the same label.
        return find(Button.class, b -> text.equals(b.getText()));
    }

    static <T extends Component> T in(BaseExercise ex, Class<T> type, Predicate<T> test) throws InterruptedException {
        // Keeps only components inside the given exercise, so menu buttons or labels with the same
        // text are ignored.
        return find(type, c -> javax.swing.SwingUtilities.isDescendingFrom(c, ex) && test.test(c));
    }

    static String name(Element e) {
        // An element without resources has no name and gives null, which named never matches
        // because name.equals(null) is false.
        return e.getResources() == null ? null : e.getResources().getElementName();
    }

    static Button named(BaseExercise ex, String name) throws InterruptedException {
        return in(ex, Button.class, b -> name.equals(name(b)));
    }

    static void accept(BaseExercise ex) throws Exception {
        click(named(ex, "acceptButton"));
    }

    /** The success feedback: the happy smiley and the statistics row of a first-try success. */
    static void assertSolved(BaseExercise ex, String uid) throws Exception {
        assertSolvedAt(1);
        assertTrue(named(ex, "smiley-good").isShowing());
        // A start row begins with the exercise uid and two bars, so the prefix check ties the
        // success to the exercise kind and difficulty, for example ListenIsEqual-1.
        assertTrue(logged("EXERCISE_START").get(logged("EXERCISE_START").size() - 1).startsWith(uid + "||"));
    }

    /** A success row for the given try; the rows are cleared after each test. */
    static void assertSolvedAt(int attempt) throws Exception {
        // Waits for any success row at all; this holds only because statisticsCleared removed the
        // rows of earlier tests.
        waitFor(() -> logged("EXERCISE_SUCCESS").size() > 0, 10000);
        // The last success row holds the attempt as text, "1" for a success at the first try.
        assertEquals(String.valueOf(attempt), last(logged("EXERCISE_SUCCESS")));
    }

    static String last(List<String> rows) {
        // Throws on an empty list; every caller waits for a row or counts rows first.
        return rows.get(rows.size() - 1);
    }

    @After
    public void backToTheMenu() throws Exception {
        // There is nothing to leave when no exercise is shown, for example after a test that
        // returned to the menu itself.
        if (findAll(BaseExercise.class, e -> true).isEmpty()) {
            return;
        }
        // Ends and aborts are summed because Menü logs an end on a finished exercise and an abort
        // on an undecided one.
        int ended = logged("EXERCISE_END").size() + logged("EXERCISE_ABORT").size();
        click(button("Menü"));
        waitFor(() -> logged("EXERCISE_END").size() + logged("EXERCISE_ABORT").size() > ended, 5000);
        // Two Zurück clicks go from the difficulty menu through the entry list back to the
        // category menu, mirroring the three clicks of open.
        click(button("Zurück"));
        click(button("Zurück"));
        statisticsCleared();
    }

    /** Starts each test with no success rows, so assertSolved sees its own. */
    static void statisticsCleared() throws Exception {
        de.mimeren.fleppo.player.FleppoPlayerApp app = de.mimeren.fleppo.player.FleppoPlayerApp.getApplication();
        // Flushing first writes the buffered rows, so a pending success row is deleted too and
        // cannot turn up after the delete.
        app.getStatisticsWriter().flush();
        // The connection is read from private fields of the application's datastore.
        java.sql.Connection c = get(get(app, "datastore"), "connection");
        // Only success rows are removed, and start, end and abort rows stay; that is why the other
        // waits compare counts instead of expecting zero.
        c.createStatement().executeUpdate("DELETE FROM statistics WHERE event_code='EXERCISE_SUCCESS'");
        c.commit();
    }

    @Test
    public void listenIsEqual() throws Exception {
        BaseExercise ex = open("Hören", "Gleich oder verschieden?", "Leicht");
        click(named(ex, "checkButton"));
        assertSolved(ex, "ListenIsEqual-1");
    }

    @Test
    public void readIsEqual() throws Exception {
        BaseExercise ex = open("Lesen", "Gleich oder verschieden?", "Schwer");
        click(named(ex, "crossButton"));
        assertSolved(ex, "ReadIsEqual-2");
    }

    @Test
    public void listenWordSound() throws Exception {
        BaseExercise ex = open("Hören", "Wort hören", "Leicht");
        click(in(ex, Button.class, b -> "Haus".equals(b.getText())));
        assertSolved(ex, "ListenWord_Sound-1");
    }

    @Test
    public void listenWordText() throws Exception {
        BaseExercise ex = open("Hören", "Wort und Schrift", "Leicht");
        click(in(ex, Button.class, b -> "Baum".equals(b.getText())));
        assertSolved(ex, "ListenWord_Text-1");
    }

    @Test
    public void readWord() throws Exception {
        BaseExercise ex = open("Lesen", "Wort lesen", "Schwer");
        click(in(ex, Button.class, b -> "Tomate".equals(b.getText())));
        assertSolved(ex, "ReadWord-2");
    }

    @Test
    public void listenMatchPicture() throws Exception {
        BaseExercise ex = open("Hören", "Wort und Bild", "Leicht");
        Button[] options = get(ex, "optionButtons");
        // nRightAnswer is the index of the right option in optionButtons. Both are read from
        // private fields because the pictures carry no text to search for.
        int right = get(ex, "nRightAnswer");
        click(options[right]);
        assertSolved(ex, "ListenMatchPicture-1");
    }

    @Test
    public void readMatchPicture() throws Exception {
        BaseExercise ex = open("Lesen", "Wort und Bild", "Leicht");
        // The answer is picked by clicking its text label, not a button.
        click(in(ex, SingleLineText.class, t -> "Apfel".equals(t.getText())));
        assertSolved(ex, "ReadMatchPicture-1");
    }

    @Test
    public void selectCorrectWord() throws Exception {
        BaseExercise ex = open("Lesen", "Richtiges Wort", "Leicht");
        click(in(ex, SingleLineText.class, t -> "Haus".equals(t.getText())));
        accept(ex);
        assertSolved(ex, "SelectCorrectWord-1");
    }

    @Test
    public void findingSubtopics() throws Exception {
        BaseExercise ex = open("Lesen", "Oberbegriffe", "Leicht");
        // Fills every input box of the exercise with its hidden answer minus the first letter.
        for (InputBox box : findAll(InputBox.class, b -> javax.swing.SwingUtilities.isDescendingFrom(b, ex))) {
            // the first letter is shown
            type(box, box.getHiddenText().substring(1));
        }
        accept(ex);
        assertSolved(ex, "FindingSubtopics-1");
    }

    @Test
    public void dictation() throws Exception {
        BaseExercise ex = open("Schreiben", "Diktat", "Leicht");
        type(in(ex, InputBox.class, b -> true), "Baum");
        accept(ex);
        assertSolved(ex, "Dictation-1");
    }

    @Test
    public void dictationOfNeologism() throws Exception {
        BaseExercise ex = open("Schreiben", "Kunstwörter", "Leicht");
        type(in(ex, InputBox.class, b -> true), "Klomo");
        accept(ex);
        assertSolved(ex, "DictationOfNeologism-1");
    }

    @Test
    public void writePicture() throws Exception {
        BaseExercise ex = open("Schreiben", "Bild benennen", "Leicht");
        // the first letter is shown
        type(in(ex, InputBox.class, b -> true), "und");
        accept(ex);
        assertSolved(ex, "WritePicture-1");
    }

    @Test
    public void missingCharacter() throws Exception {
        BaseExercise ex = open("Schreiben", "Fehlender Buchstabe", "Leicht");
        // Two steps: the picked letter is accepted first, then the box is looked up and filled,
        // and accepted again. The success row must still say attempt 1.
        click(in(ex, Letter.class, l -> l.getLetter() == 'M'));
        accept(ex);
        type(in(ex, InputBox.class, b -> true), "H");
        accept(ex);
        assertSolved(ex, "MissingCharacter-1");
    }

    @Test
    public void selectCharacter() throws Exception {
        BaseExercise ex = open("Schreiben", "Buchstaben wählen", "Leicht");
        click(in(ex, SingleLineText.class, t -> "H".equals(t.getText())));
        accept(ex);
        assertSolved(ex, "SelectCharacter-1");
    }

    @Test
    public void syllableOrder() throws Exception {
        BaseExercise ex = open("Schreiben", "Silben ordnen", "Leicht");
        // The right order, the syllable tiles and their target places are private fields; syllable
        // i goes to place i.
        String[] order = get(ex, "syllablesRightOrder");
        SingleLineText[] items = get(ex, "syllableItems");
        SingleLineText[] places = get(ex, "syllablePlaceholderBottom");
        for (int i = 0; i < order.length; i++) {
            String syllable = order[i];
            for (SingleLineText item : items) {
                if (syllable.equals(item.getText())) {
                    click(item);
                }
            }
            // The pauses let the pick and the move finish before the next click.
            Thread.sleep(300);
            click(places[i]);
            Thread.sleep(1200);
        }
        accept(ex);
        assertSolved(ex, "SyllableOrder-1");
    }

    /** Puts the letter tiles of an anagram onto the answer places in the right order. */
    static void spell(BaseExercise ex, String word) throws Exception {
        Letter[] tiles = get(ex, "letter");
        Element[] places = get(ex, "placeHolders");
        // used keeps a tile from being placed twice, so for Ball both l tiles are taken, one for
        // each l.
        boolean[] used = new boolean[tiles.length];
        for (int k = 0; k < word.length(); k++) {
            for (int t = 0; t < tiles.length; t++) {
                // Compared in lower case because the word starts with a capital and the tile's
                // letter may not.
                if (!used[t] && Character.toLowerCase(tiles[t].getLetter()) == Character.toLowerCase(word.charAt(k))) {
                    used[t] = true;
                    click(tiles[t]);
                    // The answer places follow as many places as there are tiles: with 4 tiles,
                    // letter k of the word goes to places[4 + k]. A letter with no free tile is
                    // skipped silently.
                    click(places[tiles.length + k]);
                    Thread.sleep(300);
                    break;
                }
            }
        }
    }

    @Test
    public void anagramPicture() throws Exception {
        BaseExercise ex = open("Schreiben", "Buchstabensalat mit Bild", "Leicht");
        spell(ex, "Ball");
        accept(ex);
        assertSolved(ex, "AnagramPicture-1");
    }

    @Test
    public void anagramListen() throws Exception {
        BaseExercise ex = open("Schreiben", "Buchstabensalat hören", "Leicht");
        spell(ex, "Baum");
        accept(ex);
        assertSolved(ex, "AnagramListen-1");
    }
}
