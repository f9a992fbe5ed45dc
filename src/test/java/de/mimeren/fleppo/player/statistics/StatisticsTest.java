/*
 * Checks the statistics screen of the home edition: today's bars in the chart and their filter,
 * mouse-wheel zoom, and saving the user to a file or the stick and reading users back in.
 * startProgram logs three exercises for the current user, a first-try success, a failure after two
 * tries and an abort, which gives the chart known counts for today. Each test opens Optionen,
 * Statistiken first, then goes back two levels and deletes the stick folder. OfficeTest and
 * StatisticsDisabledTest reuse button, choose, inDialog, today and STICK.
 */
package de.mimeren.fleppo.player.statistics;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.menus.panels.StatisticsFilter;
import de.mimeren.fleppo.player.panel.elements.Button;

import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.Range;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeTableXYDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Optionen, Statistiken in the home edition. */
public class StatisticsTest {

    static FleppoPlayerApp app;
    /**
     * The folder that stick saves write to and stick read-ins read from; tests create it as
     * needed, and it is deleted after each test.
     */
    static final File STICK = new File("/media/FLEPPO-STICK");

    @BeforeClass
    public static void startProgram() throws Exception {
        app = start(false, "-w");
        DataStoreWriter w = app.getStatisticsWriter();
        // a success at the first try and an abort (Auditive Analyse), a failure (Visuelle Analyse)
        w.log(EventCode.EXERCISE_START, "ListenIsEqual-1", "hoeren1", "1");
        w.log(EventCode.EXERCISE_TRIAL);
        w.log(EventCode.EXERCISE_SUCCESS, 1);
        w.log(EventCode.EXERCISE_END, "ListenIsEqual-1");
        w.log(EventCode.EXERCISE_START, "ReadWord-2", "lesen2", "2");
        w.log(EventCode.EXERCISE_TRIAL);
        // Two trials come before the failure row, which records 2.
        w.log(EventCode.EXERCISE_TRIAL);
        w.log(EventCode.EXERCISE_FAILURE, 2);
        w.log(EventCode.EXERCISE_END, "ReadWord-2");
        w.log(EventCode.EXERCISE_START, "ListenWord_Sound-1", "hoeren2", "1");
        w.log(EventCode.EXERCISE_ABORT, "ListenWord_Sound-1");
        // Flushed so the chart sees every row when the screen opens.
        w.flush();
    }

    @Before
    public void openStatistics() throws Exception {
        click(button("Optionen"));
        click(button("Statistiken"));
    }

    @After
    public void backToTheMenu() throws Exception {
        click(button("Zurück"));
        click(button("Zurück"));
        deleteTree(STICK);
    }

    static Button button(String text) throws InterruptedException {
        return find(Button.class, b -> text.equals(b.getText()));
    }

    /** Today's bar of a series in the chart shown. */
    static int today(String series) {
        return onEdt(() -> {
            // Uses the first ChartPanel found on screen.
            ChartPanel panel = findAll(ChartPanel.class, p -> true).get(0);
            TimeTableXYDataset data = (TimeTableXYDataset) panel.getChart().getXYPlot().getDataset();
            // Series names end in two spaces, so callers must pass them exactly; indexOf gives -1
            // for an unknown name.
            int s = data.indexOf(series);
            for (int i = 0; i < data.getItemCount(); i++) {
                // new Day() is today in the default time zone, and the loop looks for that day
                // among the chart's periods.
                if (new Day().equals(data.getTimePeriod(i))) {
                    Number y = data.getY(s, i);
                    // A missing value counts as 0, and so does a missing row for today.
                    return y == null ? 0 : y.intValue();
                }
            }
            return 0;
        });
    }

    @Test
    public void chartCountsTodaysExercisesAndFollowsTheFilters() throws Exception {
        // Waits for the chart to load. The failure and the abort each count as -1, so one of each
        // reads -1.
        waitFor(() -> today("Erfolgreich im 1. Versuch  ") == 1, 10000);
        assertEquals(-1, today("Nicht erfolgreich  "));
        assertEquals(-1, today("Übungsabbruch  "));

        StatisticsFilter filter = find(StatisticsFilter.class, f -> true);
        @SuppressWarnings("unchecked")
        JList<Object> boxes = (JList<Object>) findAll(JList.class, l -> SwingUtilities.isDescendingFrom(l, filter)).get(0);
        // Finds the filter entry by its shown text, giving -1 if it is absent, which the next
        // assertion rejects.
        int visual = onEdt(() -> {
            for (int i = 0; i < boxes.getModel().getSize(); i++) {
                if ("Visuelle Analyse".equals(String.valueOf(boxes.getModel().getElementAt(i)))) {
                    return i;
                }
            }
            return -1;
        });
        assertTrue(visual >= 0);
        onEdt(() -> {
            boxes.setSelectedIndex(visual);
            return null;
        });
        // With only Visuelle Analyse chosen, the success and the abort of the other area drop to
        // 0, while the failure stays -1.
        waitFor(() -> today("Erfolgreich im 1. Versuch  ") == 0, 10000);
        assertEquals(-1, today("Nicht erfolgreich  "));
        assertEquals(0, today("Übungsabbruch  "));
        // "egal" lifts the filter again
        click(find(Button.class, b -> "egal".equals(b.getText()) && SwingUtilities.isDescendingFrom(b, filter)));
        waitFor(() -> today("Erfolgreich im 1. Versuch  ") == 1, 10000);
    }

    @Test
    public void mouseWheelZoomsTheDays() throws Exception {
        ChartPanel panel = find(ChartPanel.class, p -> true);
        Range before = onEdt(() -> panel.getChart().getXYPlot().getDomainAxis().getRange());
        // One wheel unit with rotation -1 at the panel's centre; invokeAndWait dispatches it on
        // the event thread and returns once it is handled.
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseWheelEvent(panel, MouseWheelEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, panel.getWidth() / 2, panel.getHeight() / 2, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
        // Lets pending work settle before the range is read again; a shorter range means fewer
        // days are shown.
        idle();
        Range after = onEdt(() -> panel.getChart().getXYPlot().getDomainAxis().getRange());
        assertTrue(after.getLength() < before.getLength());
    }

    /** Chooses the file in the open file chooser. */
    static void choose(File file) throws Exception {
        JFileChooser chooser = find(JFileChooser.class, c -> true);
        // The selection is approved later on the event thread, and idle then gives the save or
        // load time to run.
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        idle();
    }

    @Test
    public void userSavedToAFileAndAnotherInstallationsUserReadInIsSelected() throws Exception {
        // Deleted first, so the exists wait passes only for this save.
        File saved = new File(WORK, "gespeichert.flp-stat");
        saved.delete();
        click(button("Benutzerdaten speichern"));
        click(button("In Datei speichern"));
        choose(new File(WORK, "gespeichert"));
        waitFor(saved::exists, 10000);
        // The home edition saves its single user.
        assertEquals(Arrays.asList("Praxis Beispiel"), statistics(saved, "SELECT username FROM users"));
        // LIKE 'Read%' keeps only the ReadWord end row logged in startProgram.
        assertEquals(Arrays.asList("ReadWord-2"), statistics(saved, "SELECT parameters FROM statistics WHERE event_code='EXERCISE_END' AND parameters LIKE 'Read%'"));

        // the user of another installation
        File other = new File(WORK, "anderer.flp-stat");
        other.delete();
        SqlDataStore store = new SqlDataStore(other);
        StatisticUser guest = store.createAndAddUser("Gast");
        // The file also holds a change row to Gast, and the read-in below must make Gast the
        // selected user.
        store.getWriter().log(EventCode.USER_CHANGE, "Gast", guest.userid);
        store.getWriter().flush();
        store.close();

        click(button("Benutzerdaten einlesen"));
        click(button("Benutzerdaten von Datei einlesen"));
        choose(other);
        click(inDialog("Benutzerdaten einlesen"));
        waitFor(() -> "Gast".equals(app.getSelectedUser().getUsername()), 10000);
        List<StatisticUser> users = app.getUsers();
        // One user remains after the read-in, and Gast's userid is kept.
        assertEquals(1, users.size());
        assertEquals(guest.userid, users.get(0).userid);
    }

    static Button inDialog(String text) throws InterruptedException {
        // Accepts only buttons inside a dialog window, so the same label on the main screen is
        // never clicked.
        return find(Button.class, b -> text.equals(b.getText()) && SwingUtilities.getWindowAncestor(b) instanceof javax.swing.JDialog);
    }

    @Test
    public void userSavedToAStickIsReadInAgain() throws Exception {
        // the USB stick stand-in (stubs/bin/mount) lists this folder as a vfat stick
        STICK.mkdirs();
        // The first user's name, which the stick file must hold.
        String name = app.getUsers().get(0).getUsername();
        click(button("Benutzerdaten speichern"));
        click(button("Auf USB-Stick speichern"));
        click(inDialog("Speichern"));
        File onStick = new File(STICK, "FleppoStatistik.flp-stat");
        waitFor(onStick::exists, 10000);
        assertEquals(Arrays.asList(name), statistics(onStick, "SELECT username FROM users"));

        // The count is taken after a flush, so buffered rows are included before the read-in.
        app.getStatisticsWriter().flush();
        List<String> rows = statistics("SELECT count(*) FROM statistics");
        click(button("Benutzerdaten einlesen"));
        // the dialog opens on the stick and shows the user it found there
        click(inDialog("Benutzerdaten einlesen"));
        // The read-in is over once no dialog button is left.
        waitFor(() -> findAll(Button.class, b -> SwingUtilities.getWindowAncestor(b) instanceof javax.swing.JDialog).isEmpty(), 10000);
        assertEquals(1, app.getUsers().size());
        assertEquals(name, app.getUsers().get(0).getUsername());
        assertEquals(app.getUsers().get(0), app.getSelectedUser());
        // rows read in again are not doubled
        assertEquals(rows, statistics("SELECT count(*) FROM statistics"));
    }
}
