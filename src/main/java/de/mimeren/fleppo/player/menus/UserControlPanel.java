/*
 * Builds the user-management panel: a sorted, multi-select list of `StatisticUser` entries on one
 * side and a column of buttons on the other, which add, rename, remove, merge, import and export
 * users. Each button stores the name of an `Action` constant, and one shared listener maps that
 * name back to the constant and dispatches to the matching `on...` handler. Renames, removals,
 * merges and imports go through the application's `DataStoreChanger`. A data-store listener
 * rebuilds the list whenever a user is added, changed or removed, and keeps the previous
 * selection. The static `createDialog` and `queryDestinationFile` helpers build the
 * application-modal dialogs that the handlers open.
 */
package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.menus.dialogs.UserExporter;
import de.mimeren.fleppo.player.menus.dialogs.UserImporter;
import de.mimeren.fleppo.player.menus.dialogs.UserMerge;
import de.mimeren.fleppo.player.menus.dialogs.UserSelector;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.fleppo.player.statistics.DataStoreChangeListener;
import de.mimeren.fleppo.player.statistics.DataStoreChanger;
import de.mimeren.fleppo.player.statistics.StatisticUser;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.gui.layouts.FleppoLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

public class UserControlPanel extends JPanel {

    /**
     * Each constant holds a button caption and a tooltip, and its constant name is the key the
     * dispatcher reads back from a clicked button.
     */
    public enum Action {

        userAdd("Neuen Benutzer anlegen", "Einen neuen Benutzer hinzufügen."),
        userRemove("Benutzerdaten entfernen", "Einen vorher ausgewählten Benutzer löschen."),
        userNameChange("Benutzernamen ändern", "Den Namen eines Benutzers ändern."),
        userMerge("Benutzer zusammenlegen", "Zwei (oder mehrere) Benutzer zu einem Benutzer vereinen."),
        userImport("Benutzerdaten einlesen", "Einen Benutzer von einem externen Datenträger (z.B. USB-Stick) dem lokalen Datensatz hinzufügen."),
        userExportSelected("Ausgewählte Benutzerdaten speichern", "Einen (oder mehrere) Benutzer auf einem externen Datenträger (z.B. USB-Stick) speichern."),
        userExportAll("Alle Benutzerdaten speichern", "Alle Benutzer auf einem externen Datenträger (z.B. USB-Stick) speichern.");
        public final String caption;
        public final String tooltip;

        Action(String caption, String tooltip) {
            this.caption = caption;
            this.tooltip = tooltip;
        }
    }
    private final FleppoPlayerApp theApp = FleppoPlayerApp.getApplication();
    /**
     * Holds `StatisticUser` objects, not strings, so the handlers cast selected values and model
     * entries straight back to users.
     */
    private JList users;
    private DefaultListModel userListModel;
    /**
     * Performs every data-store change this panel makes: renaming, removing, merging, importing,
     * and supplying the full user list for export.
     */
    private DataStoreChanger changer = theApp.getStatisticsChanger();

    public UserControlPanel() {
        userListModel = new DefaultListModel();
        this.users = new JList(userListModel);
        users.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        users.setFont(FontSizeScaler.getFleppoFont().deriveFont(18.0f));

        final JPanel row1 = new JPanel();
        final JPanel row2 = new JPanel();
        final JPanel row3 = new JPanel();

        /**
         * so that the background-image got displayed we have to set all
         * commponents transparent- otherwise the background is not visible
         */
        this.setOpaque(false);
        row1.setOpaque(false);
        row2.setOpaque(false);
        row3.setOpaque(false);

        this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5), BorderFactory.createLineBorder(Color.gray, 1)));

        // The user list goes into cell "0,0" and the nested button panel `row1` into cell "1,0" of
        // the split layout.
        this.setLayout(FleppoLayout.splitQuotaX(250));
        add(users, "0,0");
        add(row1, "1,0");

        // Splits `row1` vertically at the 0.59 quota, with `row2` holding the edit buttons on top
        // and `row3` holding the import and export buttons below.
        row1.setLayout(FleppoLayout.splitQuotaY(0.59));
        row1.add(row2, "0,0");
        row1.add(row3, "0,1");
        row1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        row2.setLayout(new BoxLayout(row2, BoxLayout.PAGE_AXIS));
        row3.setLayout(new BoxLayout(row3, BoxLayout.PAGE_AXIS));

        ElementAdapter buttonListener = new ElementAdapter() {

            @Override
            public void elementClicked(Element el) {
                Button b = (Button) el;
                // `toString()` on an enum constant without an override returns its name, so the
                // string set on each button below resolves back to the same constant here.
                Action action = Action.valueOf(b.getAction());
                if (action == null) {
                    throw new UnsupportedOperationException("Action wurde nicht definiert!" + b.getAction());
                } else {
                    switch (action) {
                        case userAdd:
                            onUserAdd();
                            break;
                        case userMerge:
                            onUserMerge();
                            break;
                        case userNameChange:
                            onUserNameChange();
                            break;
                        case userRemove:
                            onUserRemove();
                            break;
                        case userImport:
                            onUserImport();
                            break;
                        case userExportAll:
                            onUserExportAll();
                            break;
                        case userExportSelected:
                            onUserExportSelected();
                            break;
                    }
                }
            }
        };

        Button addButton = MenuBuilder.createDefaultMenuButton(Action.userAdd.caption, null);
        Button removeButton = MenuBuilder.createDefaultMenuButton(Action.userRemove.caption, null);
        Button namechangeButton = MenuBuilder.createDefaultMenuButton(Action.userNameChange.caption, null);
        Button mergeButton = MenuBuilder.createDefaultMenuButton(Action.userMerge.caption, null);
        Button importButton = MenuBuilder.createDefaultMenuButton(Action.userImport.caption, null);
        Button exportAllButton = MenuBuilder.createDefaultMenuButton(Action.userExportAll.caption, null);
        Button exportSelectedButton = MenuBuilder.createDefaultMenuButton(Action.userExportSelected.caption, null);

        // The action string is what the shared listener reads back with `Action.valueOf`, so it
        // must stay the constant's name.
        addButton.setAction(Action.userAdd.toString());
        removeButton.setAction(Action.userRemove.toString());
        namechangeButton.setAction(Action.userNameChange.toString());
        mergeButton.setAction(Action.userMerge.toString());
        importButton.setAction(Action.userImport.toString());
        exportAllButton.setAction(Action.userExportAll.toString());
        exportSelectedButton.setAction(Action.userExportSelected.toString());

        addButton.setToolTipText(Action.userAdd.tooltip);
        removeButton.setToolTipText(Action.userRemove.tooltip);
        namechangeButton.setToolTipText(Action.userNameChange.tooltip);
        mergeButton.setToolTipText(Action.userMerge.tooltip);
        importButton.setToolTipText(Action.userImport.tooltip);
        exportAllButton.setToolTipText(Action.userExportAll.tooltip);
        exportSelectedButton.setToolTipText(Action.userExportSelected.tooltip);

        Dimension minimumSize = new Dimension(300, 30);
        Dimension size = new Dimension(500, 50);
        Dimension maximumSize = new Dimension(600, 50);
        InsetsD borders = new InsetsD(3.0);

        // Lists every button once, so the loop below gives each one the same sizes, text margin,
        // click listener and left alignment.
        Button[] buttons = new Button[]{addButton, namechangeButton, exportAllButton, exportSelectedButton, importButton, mergeButton, removeButton};

        for (Button b : buttons) {
            b.setMinimumSize(minimumSize);
            b.setPreferredSize(size);
            b.setMaximumSize(maximumSize);
            // Minimum, preferred and maximum sizes are fixed so the `BoxLayout` columns keep each
            // button between 300 and 600 pixels wide and at most 50 high.
            b.setSize(size);
            b.setTextMargin(borders);
            b.addElementListener(buttonListener);
            // Left alignment is set on every button so that the `BoxLayout` columns line them up
            // on a common edge.
            b.setAlignmentX(LEFT_ALIGNMENT);
        }


        row2.add(addButton);
        row2.add(Box.createVerticalStrut(5));
        row2.add(removeButton);
        row2.add(Box.createVerticalStrut(5));
        row2.add(namechangeButton);
        row2.add(Box.createVerticalStrut(5));
        row2.add(mergeButton);

        row3.add(importButton);
        row3.add(Box.createVerticalStrut(5));
        row3.add(exportSelectedButton);
        row3.add(Box.createVerticalStrut(5));
        row3.add(exportAllButton);


        List<StatisticUser> tempUsers = theApp.getUsers();
        // Sorts in place using `StatisticUser`'s natural ordering, so the initial list uses the
        // same order as `updateUsersList`.
        Collections.sort(tempUsers);
        for (StatisticUser u : tempUsers) {
            userListModel.addElement(u);
        }

        // All three change events rebuild the whole list, whichever user was affected.
        theApp.addDataStoreChangeListener(new DataStoreChangeListener() {

            @Override
            public void userAdded(StatisticUser user) {
                updateUsersList();
            }

            @Override
            public void userChanged(StatisticUser user) {
                updateUsersList();
            }

            @Override
            public void userRemoved() {
                updateUsersList();
            }
        });
    }

    /**
     * Remembers the selected users, reloads and re-sorts all users from the application, then
     * reselects each remembered user by `indexOf`, which compares with `equals`. A user that no
     * longer exists gives -1 and is skipped. For example, if users A and C were selected and A was
     * deleted, only C is selected after the rebuild.
     */
    private void updateUsersList() {
        List<StatisticUser> selectedUsers = new LinkedList<StatisticUser>();
        for (int i : users.getSelectedIndices()) {
            selectedUsers.add((StatisticUser) userListModel.get(i));
        }
        userListModel.clear();
        List<StatisticUser> tempUsers = theApp.getUsers();
        Collections.sort(tempUsers);
        for (StatisticUser user : tempUsers) {
            userListModel.addElement(user);
        }
        for (StatisticUser user : selectedUsers) {
            int index = userListModel.indexOf(user);
            if (index < 0) {
                continue;
            }
            users.addSelectionInterval(index, index);
        }

    }

    private void queryUserSelection() {
        JOptionPane.showMessageDialog(this, "Bitte wählen Sie zuerst einen Benutzer aus der Liste aus!");
    }

    private void queryUserSingleSelection() {
        JOptionPane.showMessageDialog(this, "Bitte reduzieren Sie ihre Auswahl auf einen einzelnen Benutzer!");
    }

    private void queryMoreUserSelection() {
        JOptionPane.showMessageDialog(this, "Bitte wählen Sie mindestens einen Benutzer aus der List aus!");
    }

    private void queryMultipleUserSelection() {
        JOptionPane.showMessageDialog(this, "Bitte wählen Sie mindestens zwei Benutzer aus der List aus!");
    }

    private void informOneUserRequired() {
        JOptionPane.showMessageDialog(theApp.getMainFrame(), "Der letzte Nutzer kann nicht gelöscht werden!", "Achtung!", JOptionPane.INFORMATION_MESSAGE);
    }

    private void onUserAdd() {
        String name = UserSelector.queryNewUserName(this);
        if (name == null || name.isEmpty()) {
            return;
        }
        StatisticUser user = theApp.addUser(name);
        users.setSelectedValue(user, true);
    }

    private void onUserNameChange() {
        // Renaming works on exactly one user, so a multiple selection is rejected before the empty
        // case is checked.
        if (users.getSelectedIndices().length > 1) {
            queryUserSingleSelection();
            return;
        }
        StatisticUser u = (StatisticUser) users.getSelectedValue();
        if (u == null) {
            queryUserSelection();
            return;
        }

        String name = UserSelector.queryChangeUserName(this, u.getUsername());
        // A null result (cancel) or an empty name leaves the user unchanged.
        if (name == null || name.isEmpty()) {
            return;
        }

        changer.updateUsername(u, name);
    }

    private void onUserRemove() {
        if (users.getSelectedIndices().length > 1) {
            queryUserSingleSelection();
            return;
        }

        StatisticUser u = (StatisticUser) users.getSelectedValue();
        if (u == null) {
            queryUserSelection();
            return;
        }

        /**
         * the last remaining user must not be deleted
         */
        if (theApp.getUsers().size() == 1) {
            informOneUserRequired();
            return;
        }

        /**
         * ask for confirmation before deleting the user
         */
        if (0 == JOptionPane.showConfirmDialog(this, "Sind Sie sicher, dass Sie den Nutzer '"
                + u.getUsername() + "' löschen möchten?", "Warnung!", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
            userListModel.removeElement(u);

            // The working cursor is shown only for the duration of the synchronous `removeUser`
            // call on this thread.
            theApp.getMainPanel().setCursorWorking(true);
            changer.removeUser(u);
            theApp.getMainPanel().setCursorWorking(false);
        }
    }

    private void onUserMerge() {
        // Merging needs a source and at least one other user, so fewer than two selections are
        // rejected.
        if (users.getSelectedIndices().length < 2) {
            queryMultipleUserSelection();
            return;
        }

        // The selection is copied before the dialog opens, so the merge uses the users chosen at
        // that moment, whatever happens to the list's selection later.
        final List<StatisticUser> selectedUsers = new LinkedList<StatisticUser>();
        for (int index : users.getSelectedIndices()) {
            selectedUsers.add((StatisticUser) userListModel.getElementAt(index));
        }

        final UserMerge mergePanel = new UserMerge(selectedUsers);
        final JDialog dialog = createDialog("Benutzer zusammenlegen", mergePanel);
        mergePanel.addUserMergeActionListener(new UserMerge.UserMergeActionListener() {

            @Override
            public void abort() {
                dialog.dispose();
            }

            @Override
            public void userSelected(StatisticUser u) {
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mergePanel.setEnabled(false);
                // Every selected user is passed, including the chosen target `u`, and afterwards
                // only the non-target users are taken out of the list model.
                changer.mergeUsers(u, selectedUsers);
                for (StatisticUser user : selectedUsers) {
                    if (user.equals(u)) {
                        continue;
                    }
                    userListModel.removeElement(user);
                }
                dialog.dispose();
            }
        });
        dialog.setVisible(true);
    }

    private void onUserImport() {
        //create glasspane with hour glass cursor
        final JPanel emptyGlass = new JPanel();
        // The empty mouse and key listeners make the transparent glass pane receive input, which
        // blocks clicks from reaching the import dialog underneath while the wait cursor is shown.
        emptyGlass.setOpaque(false);
        emptyGlass.addMouseListener(new MouseAdapter() {
        });
        emptyGlass.addKeyListener(new KeyAdapter() {
        });
        emptyGlass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        final UserImporter ui = new UserImporter();
        final JDialog importDialog = createDialog("Benutzer einlesen", ui);
        ui.addUserImporterActionListener(new UserImporter.UserImporterActionListener() {

            @Override
            public void abort() {
                importDialog.dispose();
            }

            @Override
            public void importUsers(final File datastore, final List<StatisticUser> users) {
                (new SwingWorker() {

                    {
                        // This instance initializer runs on the calling thread when the worker is
                        // constructed, before `execute()`, so input is blocked before the
                        // background import starts.
                        importDialog.setGlassPane(emptyGlass);
                        importDialog.getGlassPane().setVisible(true);
                    }

                    @Override
                    protected Object doInBackground() throws Exception {
                        // Runs on a background thread, which keeps the modal dialog responsive
                        // while the database is read.
                        changer.importUserFromDatabase(datastore, users);
                        return null;
                    }

                    @Override
                    protected void done() {
                        // `done()` runs on the event thread, and `get()` rethrows any exception
                        // from `doInBackground`, so an import failure shows an error message
                        // instead of passing silently.
                        try {
                            get();
                        } catch (Exception e) {
                            JOptionPane.showMessageDialog(importDialog, "Die Benutzerdaten konnten nicht eingelesen werden!", "Fehler", JOptionPane.ERROR_MESSAGE);
                        }
                        // Refreshes the list after both success and failure, then closes the
                        // import dialog.
                        updateUsersList();
                        importDialog.dispose();
                    }
                }).execute();

            }
        });
        importDialog.setVisible(true);
    }

    private void onUserExportAll() {
        File target = queryDestinationFile("Statistik speichern");
        if (target == null) {
            return;
        }

        // Exports every user known to the changer, whatever is selected in the list.
        theApp.exportUsers(changer.getUsers(), target);
    }

    private void onUserExportSelected() {
        // At least one selected user is required, and the selection is collected before the file
        // dialog opens.
        if (users.getSelectedIndices().length == 0) {
            queryMoreUserSelection();
            return;
        }

        List<StatisticUser> selection = new LinkedList<StatisticUser>();
        for (int index : users.getSelectedIndices()) {
            selection.add((StatisticUser) userListModel.get(index));
        }

        File target = queryDestinationFile("Statistik speichern");
        if (target == null) {
            return;
        }

        theApp.exportUsers(selection, target);
    }

    /**
     * Wraps the panel in a `Panel` that draws the application background, packs the dialog, makes
     * it application-modal and centres it using the main panel's size. For example, a 1024×768
     * main panel and a 400×300 dialog give the location (312, 234). Because the dialog is modal,
     * `setVisible(true)` on it blocks until it is hidden.
     */
    public static JDialog createDialog(String title, JPanel p) {
        JDialog dialog = new JDialog(FleppoPlayerApp.getApplication().getMainPanel(), title);

        //create application background image panel
        Dimension containerSize = FleppoPlayerApp.getApplication().getMainPanel().getSize();
        Panel container = new Panel();
        container.setBackgroundImage(Resources.imgBackgroundArea);
        container.setLayout(new BorderLayout());
        container.add(p);

        //create dialog
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(container);

        //set dialog layout and position
        dialog.pack();
        dialog.setLocation((containerSize.width - dialog.getWidth()) / 2, (containerSize.height - dialog.getHeight()) / 2);

        return dialog;
    }

    /**
     * Blocks until the modal dialog is hidden, then returns the chosen file, or null on abort or
     * when the window is closed without a choice. The dialog is disposed before returning.
     */
    public static File queryDestinationFile(String title) {
        // The wrapper lets the anonymous listener store the result, since it can only capture
        // final locals.
        final FinalWrapper<File> tempExportFile = new FinalWrapper<File>();
        final UserExporter exporter = new UserExporter();
        final JDialog dialog = createDialog(title, exporter);

        exporter.addExportListener(new UserExporter.ExportListener() {

            @Override
            public void abort() {
                tempExportFile.content = null;
                dialog.setVisible(false);
            }

            @Override
            public void export(File target) {
                tempExportFile.content = target;
                dialog.setVisible(false);
            }
        });

        // Blocks here until `abort` or `export` hides the dialog. If the window is closed without
        // either, `content` keeps its default null.
        dialog.setVisible(true);
        dialog.dispose();
        return tempExportFile.content;
    }

    /**
     * Shows the panel in a standalone frame, which still needs `FleppoPlayerApp.getApplication()`
     * for the field initializers and the constructor.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(new UserControlPanel());
        frame.pack();
        frame.setVisible(true);
    }

    private static class FinalWrapper<T> {

        public T content;
    }
}
