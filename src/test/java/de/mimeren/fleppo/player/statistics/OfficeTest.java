/*
 * Drives the user management of the office edition: choosing and adding users in the user box, the
 * chart for each user, renaming, merging and removing, and saving and reading users by file and by
 * stick. The program starts once in office mode, and all tests share its app and user list, so
 * most checks use contains instead of exact lists. enter answers input dialogs, select sets list
 * selections on the event thread, and every change is awaited through names(), which reads
 * app.getUsers().
 */
package de.mimeren.fleppo.player.statistics;

import static de.mimeren.fleppo.player.Fixture.*;
import static de.mimeren.fleppo.player.statistics.StatisticsTest.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.menus.dialogs.UserSelector;
import de.mimeren.fleppo.player.panel.elements.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The user management of the office edition (behind the licence check of license_praxis). */
public class OfficeTest {

    static FleppoPlayerApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        // The true argument starts the office edition, which the first test asserts.
        app = start(true, "-w");
    }

    /** Types the answer into the input dialog shown and confirms it. */
    static void enter(String text) throws Exception {
        // Only an option pane that asks for input qualifies, so a plain confirmation is never
        // taken here.
        JOptionPane pane = find(JOptionPane.class, p -> p.getWantsInput());
        JTextField field = find(JTextField.class, f -> SwingUtilities.isDescendingFrom(f, pane));
        // The text is set on the event thread; the lambda returns null because onEdt expects a
        // value.
        onEdt(() -> {
            field.setText(text);
            return null;
        });
        answer("OK");
    }

    static List<String> names() {
        List<String> names = new ArrayList<>();
        for (StatisticUser u : app.getUsers()) {
            names.add(u.getUsername());
        }
        // Sorted so that it compares equal to the ORDER BY username result of a saved file.
        names.sort(null);
        return names;
    }

    @Test
    public void userSelectorChoosesAndAddsUsers() throws Exception {
        assertTrue(app.isOfficeEdition());
        UserSelector selector = find(UserSelector.class, s -> true);
        // The last entry of the box is the one that asks for a new name. invokeLater is used
        // because the selection opens an input dialog that enter must answer while this thread
        // goes on.
        SwingUtilities.invokeLater(() -> selector.setSelectedItem(selector.getItemAt(selector.getItemCount() - 1)));
        enter("Anna");
        waitFor(() -> "Anna".equals(app.getSelectedUser().getUsername()), 5000);
        // The change row starts with the new user's name and two bars.
        assertTrue(logged("USER_CHANGE").get(logged("USER_CHANGE").size() - 1).startsWith("Anna||"));
        // Any existing user other than the new one, to check that picking an existing user
        // switches to them directly, with no dialog.
        StatisticUser first = app.getUsers().stream().filter(u -> !"Anna".equals(u.getUsername())).findFirst().get();
        onEdt(() -> {
            selector.setSelectedItem(first);
            return null;
        });
        waitFor(() -> first.equals(app.getSelectedUser()), 5000);
    }

    @Test
    public void statisticsChartFollowsTheUserChosenInItsUserBox() throws Exception {
        DataStoreWriter w = app.getStatisticsWriter();
        // Two new users get one exercise each, Ute a first-try success and Veit a failure.
        // Selecting the user before logging ties the rows to that user.
        StatisticUser ute = app.addUser("Ute"), veit = app.addUser("Veit");
        app.setSelectedUser(ute);
        w.log(EventCode.EXERCISE_START, "ListenIsEqual-1", "hoeren1", "1");
        w.log(EventCode.EXERCISE_TRIAL);
        w.log(EventCode.EXERCISE_SUCCESS, 1);
        w.log(EventCode.EXERCISE_END, "ListenIsEqual-1");
        app.setSelectedUser(veit);
        w.log(EventCode.EXERCISE_START, "ReadWord-2", "lesen2", "2");
        w.log(EventCode.EXERCISE_TRIAL);
        w.log(EventCode.EXERCISE_FAILURE, 1);
        w.log(EventCode.EXERCISE_END, "ReadWord-2");
        // Flushed so that the chart, opened next, reads all eight rows.
        w.flush();
        click(button("Optionen"));
        click(button("Statistiken"));
        UserSelector selector = find(UserSelector.class, s -> true);
        // Switches back and forth twice, so the chart must follow every change and not just the
        // first.
        for (StatisticUser user : Arrays.asList(ute, veit, ute, veit)) {
            onEdt(() -> {
                selector.setSelectedItem(user);
                return null;
            });
            // Today's bars per user: Ute 1 success and 0 failures, Veit 0 and -1, since a failure
            // is counted as -1 as in StatisticsTest.
            waitFor(() -> user == ute ? today("Erfolgreich im 1. Versuch  ") == 1 && today("Nicht erfolgreich  ") == 0
                    : today("Erfolgreich im 1. Versuch  ") == 0 && today("Nicht erfolgreich  ") == -1, 10000);
        }
        click(button("Zurück"));
        click(button("Zurück"));
    }

    /** The user list of the user management, or of the import dialog. */
    @SuppressWarnings("unchecked")
    static JList<StatisticUser> userList(boolean ofDialog) throws InterruptedException {
        // A list counts as a user list when its first element is a StatisticUser, so empty lists
        // never match. ofDialog picks the one inside a JDialog or the one outside it, so the
        // management list and the import list can both be open.
        return find(JList.class, l -> l.getModel().getSize() > 0 && l.getModel().getElementAt(0) instanceof StatisticUser
                && (SwingUtilities.getWindowAncestor(l) instanceof javax.swing.JDialog) == ofDialog);
    }

    static JList<StatisticUser> userList() throws InterruptedException {
        return userList(false);
    }

    static void select(String... names) throws Exception {
        select(false, names);
    }

    static void select(boolean inDialog, String... names) throws Exception {
        JList<StatisticUser> list = userList(inDialog);
        onEdt(() -> {
            // Collects the index of every entry whose name is among the given names; names not in
            // the list are ignored, and if none match the selection is cleared.
            List<Integer> indices = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (Arrays.asList(names).contains(list.getModel().getElementAt(i).getUsername())) {
                    indices.add(i);
                }
            }
            list.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
            return null;
        });
    }

    static void openUserControl() throws Exception {
        click(button("Optionen"));
        click(button("Benutzerverwaltung"));
    }

    @Test
    public void usersAreAddedRenamedMergedAndRemoved() throws Exception {
        openUserControl();
        click(button("Neuen Benutzer anlegen"));
        enter("Bernd");
        click(button("Neuen Benutzer anlegen"));
        enter("Clara");
        // Polls the application's users until both new names appear.
        waitFor(() -> names().containsAll(Arrays.asList("Bernd", "Clara")), 5000);

        select("Bernd");
        click(button("Benutzernamen ändern"));
        enter("Bert");
        waitFor(() -> names().contains("Bert") && !names().contains("Bernd"), 5000);
        assertTrue(userList().getModel().toString().contains("Bert"));

        StatisticUser bert = app.getUsers().stream().filter(u -> "Bert".equals(u.getUsername())).findFirst().get();
        // Logs a change row for Bert, so he has a statistics row before the merge.
        app.getStatisticsWriter().log(EventCode.USER_CHANGE, "Bert", bert.userid);
        select("Bert", "Clara");
        click(button("Benutzer zusammenlegen"));
        // the merged user takes the one chosen in the dialog (the first, Bert)
        click(inDialog("OK"));
        // After the merge only Bert remains.
        waitFor(() -> names().contains("Bert") && !names().contains("Clara"), 5000);

        select("Bert");
        click(button("Benutzerdaten entfernen"));
        answer("OK");
        waitFor(() -> !names().contains("Bert"), 5000);
        click(button("Zurück"));
    }

    @Test
    public void usersAreSavedAndReadInByFileAndStick() throws Exception {
        openUserControl();
        // The old file is deleted first, so the exists wait passes only for this save.
        File all = new File(WORK, "alle.flp-stat");
        all.delete();
        click(button("Alle Benutzerdaten speichern"));
        click(button("In Datei speichern"));
        // The name is given without an extension; the expected path shows that .flp-stat is
        // appended.
        choose(new File(WORK, "alle"));
        waitFor(all::exists, 10000);
        List<String> saved = statistics(all, "SELECT username FROM users ORDER BY username");
        // The file holds every user of the app, in the same sorted order that names() gives.
        assertEquals(names(), saved);

        // another installation's user, read in from a file
        File other = new File(WORK, "praxis2.flp-stat");
        other.delete();
        // A second store is built directly with a single user; it is flushed and closed so the
        // file is complete before the program reads it.
        SqlDataStore store = new SqlDataStore(other);
        store.createAndAddUser("Dora");
        store.getWriter().flush();
        store.close();
        List<String> added = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Records the users the program reports as added; the list is copy-on-write because the
        // callback and the test's reads may run on different threads.
        app.addDataStoreChangeListener(new DataStoreChangeListener() {
            @Override
            public void userAdded(StatisticUser user) {
                added.add(user.getUsername());
            }

            @Override
            public void userRemoved() {
            }

            @Override
            public void userChanged(StatisticUser user) {
            }
        });
        click(button("Benutzerdaten einlesen"));
        click(button("Benutzerdaten von Datei einlesen"));
        choose(other);
        select(true, "Dora");
        click(inDialog("Benutzerdaten einlesen"));
        // the list follows the import, and the program is told of the new user
        waitFor(() -> userList().getModel().toString().contains("Dora"), 10000);
        // Exactly one add event, for Dora.
        assertEquals(Arrays.asList("Dora"), added);

        // the selected user, saved to the stick and read in from it
        STICK.mkdirs();
        // Only Dora is selected, so the stick file must hold her alone.
        select("Dora");
        click(button("Ausgewählte Benutzerdaten speichern"));
        click(button("Auf USB-Stick speichern"));
        click(inDialog("Speichern"));
        File onStick = new File(STICK, "FleppoStatistik.flp-stat");
        waitFor(onStick::exists, 10000);
        assertEquals(Arrays.asList("Dora"), statistics(onStick, "SELECT username FROM users"));
        select("Dora");
        // She is removed before the read-in, so the final wait proves that the stick file brought
        // her back.
        click(button("Benutzerdaten entfernen"));
        answer("OK");
        waitFor(() -> !names().contains("Dora"), 5000);
        click(button("Benutzerdaten einlesen"));
        click(button("Benutzerdaten von USB-Stick einlesen"));
        select(true, "Dora");
        click(inDialog("Benutzerdaten einlesen"));
        waitFor(() -> names().contains("Dora"), 10000);
        // Removing the folder means no later test finds a stick file.
        deleteTree(STICK);
        click(button("Zurück"));
    }
}
