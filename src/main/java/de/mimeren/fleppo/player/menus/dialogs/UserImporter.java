/*
 * A Swing panel for reading statistic users out of a "FleppoStatistik.flp-stat" database, picked
 * either from a flash drive through a FlashDriveSelector or from any file through a file chooser.
 * Each time a source is picked, updateUserList loads that source's users on a SwingWorker and
 * fills the list. The user panel, which also holds the OK button, becomes visible only after a
 * load succeeds. selectedFile, userListModel and lastWorker are shared between the click handlers
 * and the worker. Registered listeners are told either to abort or to import the chosen file
 * together with the users selected in the list.
 */
package de.mimeren.fleppo.player.menus.dialogs;

import de.mimeren.fleppo.player.menus.MenuBuilder;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.statistics.SqlDataStore;
import de.mimeren.fleppo.player.statistics.StatisticUser;

import java.io.File;
import java.io.FileFilter;
import java.sql.SQLException;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

public class UserImporter extends javax.swing.JPanel {

    /**
     * Callback for the panel's two outcomes, fired on the event thread from the button handlers:
     * abort for the cancel button, importUsers with the source database and one or more selected
     * users.
     */
    public interface UserImporterActionListener extends EventListener {

        void abort();

        void importUsers(File source, List<StatisticUser> users);
    }

    /**
     * Button captions only; the constructor reads each caption, and no other member of the enum is
     * used.
     */
    public enum Action {
        OpenUSB("Benutzerdaten von USB-Stick einlesen"),
        OpenFile("Benutzerdaten von Datei einlesen"),
        Abort("Abbruch"),
        Ok("Benutzerdaten einlesen");
        public final String caption;

        private Action(String caption) {
            this.caption = caption;        
        }
    }

    /**
     * Limited to plain files carrying the "flp-stat" extension by the constructor.
     */
    private JFileChooser theChooser = new JFileChooser();
    private FlashDriveSelector selector = new FlashDriveSelector();
    /**
     * Holds the StatisticUser objects delivered by the most recent successful load;
     * fireUserImportAction casts its entries back to StatisticUser.
     */
    private DefaultListModel userListModel = new DefaultListModel();
    /**
     * Database passed to listeners on import; set both when a file is chosen and when a load
     * finishes successfully, so a drive pick also ends up here.
     */
    private File selectedFile;
    /**
     * The only worker whose result may reach the list; older workers are cancelled and their
     * done() returns early.
     */
    private SwingWorker<List<StatisticUser>, Object> lastWorker = null;
    
    public UserImporter() {
        initComponents();
        // Must follow initComponents, which creates lstUsers and gives it a placeholder model of
        // five fixed strings.
        lstUsers.setModel(userListModel);
        theChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        theChooser.setFileFilter(new FileNameExtensionFilter("Fleppo Home Statistiken", "flp-stat"));
        // both selectable buttons share one selection group
        LinkedList<Button> sourceButtons = new LinkedList<Button>();
        
        Button openUsbButton = MenuBuilder.createSelectableMenuButton(Action.OpenUSB.caption, null, sourceButtons, false);
        
        Button openFileButton = MenuBuilder.createSelectableMenuButton(Action.OpenFile.caption, null, sourceButtons, false);
        
        Button abortButton = MenuBuilder.createDefaultMenuButton(Action.Abort.caption, null);
        
        Button okButton = MenuBuilder.createDefaultMenuButton(Action.Ok.caption, null);
        // The OK button sits inside pnlUserSelection, so it is only reachable once a user list has
        // been shown.
        pnlImport.add(okButton);
        openUsbButton.addElementListener(new ElementAdapter() {

            @Override
            public void elementClicked(Element element) {
                // pnlUSB shows either the drive selector or the file label; revalidate and repaint
                // are needed because Swing does not lay out again by itself after removeAll.
                pnlUSB.removeAll();
                pnlUSB.add(selector);
                pnlUSB.revalidate();
                pnlUSB.repaint();
                // The user list stays hidden until a drive is selected; it is reloaded at once only
                // if the selector already has one.
                pnlUserSelection.setVisible(false);
                if (selector.getSelectedDestination() != null) {
                    updateUserList(new File(selector.getSelectedDestination(), "FleppoStatistik.flp-stat"));
                }
            }
        });
        
        openFileButton.addElementListener(new ElementAdapter() {

            @Override
            public void elementClicked(Element element) {
                pnlUSB.removeAll();
                // Added without a constraint, so BorderLayout places the label in CENTER, the slot
                // the selector used.
                pnlUSB.add(lblFile);
                pnlUSB.revalidate();
                pnlUSB.repaint();
                pnlUserSelection.setVisible(false);
                // Queued to run after this click handler returns, so the panel swap above is
                // handled before the modal chooser blocks the event thread.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        if (JFileChooser.APPROVE_OPTION == theChooser.showOpenDialog(UserImporter.this)) {
                            // Set before the load runs, so it keeps the chosen file even if
                            // reading it fails.
                            selectedFile = theChooser.getSelectedFile();
                            updateUserList(selectedFile);
                            lblFile.setText("Gewählte Datei: "+selectedFile.getAbsolutePath());
                        }                            
                    }
                });
            }
        });
            
        abortButton.addElementListener(new ElementAdapter() {

            @Override
            public void elementClicked(Element element) {
                fireAbortAction();
            }
        });
        okButton.addElementListener(new ElementAdapter() {

            @Override
            public void elementClicked(Element element) {
                // getSelectedValue is null when no row is selected; with a selection,
                // fireUserImportAction collects every selected row, not just the first.
                if (lstUsers.getSelectedValue() == null) {
                    JOptionPane.showMessageDialog(UserImporter.this, "Bitte wählen Sie zuerst einen Benutzer aus der Liste aus!", "Kein Benutzer ausgewählt!", JOptionPane.ERROR_MESSAGE);
                } else {
                    fireUserImportAction();
                }
            }
        });
        
        // An empty label, so the selector shows no text on its own action button.
        selector.setActionButtonLabel("");
        selector.addSelectionChangeListener(new FlashDriveSelector.SelectionChangeListener() {

            public void selectionChanged(File destination) {
                // A cleared drive selection hides the user panel but leaves the last list contents
                // and selectedFile as they were.
                if (destination == null) {
                    pnlUserSelection.setVisible(false);
                    return;
                }
                updateUserList(new File(destination, "FleppoStatistik.flp-stat"));
            }
        });
        // Handed to the selector; it accepts a destination only when that directory holds a
        // "FleppoStatistik.flp-stat" file.
        selector.setFileFilter(new FileFilter() {

            public boolean accept(File destination) {
                return new File(destination, "FleppoStatistik.flp-stat").exists();
            }
        });
        
        // Buttons are laid out left to right with 10-pixel struts; the trailing glue takes the
        // spare width on the right.
        pnlButtons.add(openUsbButton);
        pnlButtons.add(Box.createHorizontalStrut(10));
        pnlButtons.add(openFileButton);
        pnlButtons.add(Box.createHorizontalStrut(10));
        pnlButtons.add(abortButton);
        pnlButtons.add(Box.createHorizontalGlue());
        // The selector is the initial content of pnlUSB, so the drive view shows before either
        // button is clicked.
        pnlUSB.add(selector);
    }
    
    /**
     * Starts a new background load and supersedes any earlier one. For example, if drive A is
     * picked and then drive B before A finishes, A's worker is cancelled, its done() sees it is no
     * longer lastWorker and returns, and only B's users appear. A load that fails leaves the list
     * empty and the user panel as it was.
     */
    private void updateUserList(final File database) {
        if (lastWorker != null) {
            // cancel(true) may interrupt a running read; the cancelled worker still runs done(),
            // which the identity check there ignores.
            lastWorker.cancel(true);
            lastWorker = null;
        }
        lastWorker = new SwingWorker<List<StatisticUser>, Object>() {
            {
                // Instance initializer, so the list is cleared on the calling thread when the
                // worker is created, before any background work. Users from an earlier source
                // therefore never linger, even if this load fails.
                userListModel.clear();
            }
            
            @Override
            protected List<StatisticUser> doInBackground() throws Exception {
                SqlDataStore store;
                try {
                    store = new SqlDataStore(database);
                    return store.getUsers();
                } catch (SQLException ex) {
                    // An unreadable database is only logged at INFO, and null is returned so
                    // done() can tell failure from an empty user list.
                    Logger.getLogger(UserImporter.class.getName()).log(Level.INFO, "Error opening sqlite database!", ex);
                }
                return null;
            }

            @Override
            protected void done() {
                // Stops a superseded or cancelled worker from overwriting the list of the current
                // one.
                if (lastWorker != this) {
                    return;
                }
                try {
                    // get() does not block here because done() runs after doInBackground has
                    // finished. It throws CancellationException for a cancelled worker, and the
                    // empty catch blocks below discard it.
                    List<StatisticUser> users = get();
                    if(users == null) {
                        return;
                    }
                    for (StatisticUser u : users) {
                        userListModel.addElement(u);
                    }
                    // Records the database that was actually read, which is how a drive-based
                    // source reaches importUsers.
                    selectedFile = database;
                    pnlUserSelection.setVisible(true);
                } catch (InterruptedException ex) {
                } catch (ExecutionException ex) {
                } catch (CancellationException ex) {
                }
            }
            
            
        };
        // Runs doInBackground on a worker thread; done() is then called on the event thread.
        lastWorker.execute();
    }

    public void addUserImporterActionListener(UserImporterActionListener listener) {
        // listenerList is the EventListenerList inherited from JComponent.
        listenerList.add(UserImporterActionListener.class, listener);
    }

    /**
     * Notifies every registered listener in turn; nothing in this panel changes.
     */
    private void fireAbortAction() {
        UserImporterActionListener[] listeners = listenerList.getListeners(UserImporterActionListener.class);
        for (UserImporterActionListener uil : listeners) {
            uil.abort();
        }
    }

    /**
     * Gathers the users at all selected indices, e.g. indices {0, 2} give the first and third
     * users. It returns without notifying when none are selected. Every listener receives the same
     * list instance and the current selectedFile.
     */
    private void fireUserImportAction() {
        List<StatisticUser> selectedUsers = new LinkedList<StatisticUser>();
        for (int i : lstUsers.getSelectedIndices()) {
            selectedUsers.add((StatisticUser) userListModel.getElementAt(i));
        }
        if (selectedUsers.isEmpty()) {
            return;
        }
        UserImporterActionListener[] listeners = listenerList.getListeners(UserImporterActionListener.class);
        for (UserImporterActionListener uil : listeners) {
            uil.importUsers(selectedFile, selectedUsers);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlButtons = new javax.swing.JPanel();
        pnlUSB = new javax.swing.JPanel();
        lblFile = new javax.swing.JLabel();
        pnlUserSelection = new javax.swing.JPanel();
        lblUSers = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        lstUsers = new javax.swing.JList();
        pnlImport = new javax.swing.JPanel();

        setName("Form"); // NOI18N
        setOpaque(false);

        pnlButtons.setName("pnlButtons"); // NOI18N
        pnlButtons.setOpaque(false);
        pnlButtons.setLayout(new javax.swing.BoxLayout(pnlButtons, javax.swing.BoxLayout.LINE_AXIS));

        pnlUSB.setName("pnlUSB"); // NOI18N
        pnlUSB.setOpaque(false);
        pnlUSB.setLayout(new java.awt.BorderLayout());

        lblFile.setFont(FontSizeScaler.getFleppoFont().deriveFont(14f));
        // Texts for lblFile and lblUSers come from the application's resource map for this class.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(de.mimeren.fleppo.player.FleppoPlayerApp.class).getContext().getResourceMap(UserImporter.class);
        lblFile.setText(resourceMap.getString("lblFile.text")); // NOI18N
        lblFile.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        lblFile.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED), javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        lblFile.setName("lblFile"); // NOI18N
        pnlUSB.add(lblFile, java.awt.BorderLayout.CENTER);

        pnlUserSelection.setName("pnlUserSelection"); // NOI18N
        pnlUserSelection.setOpaque(false);

        lblUSers.setFont(FontSizeScaler.getFleppoFont().deriveFont(14f));
        lblUSers.setText(resourceMap.getString("lblUSers.text")); // NOI18N
        lblUSers.setName("lblUSers"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        lstUsers.setFont(FontSizeScaler.getFleppoFont().deriveFont(14f));
        // Placeholder content only; the constructor replaces it with userListModel.
        lstUsers.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        lstUsers.setName("lstUsers"); // NOI18N
        jScrollPane1.setViewportView(lstUsers);

        pnlImport.setMinimumSize(new java.awt.Dimension(30, 30));
        pnlImport.setName("pnlImport"); // NOI18N
        pnlImport.setLayout(new java.awt.BorderLayout());

        javax.swing.GroupLayout pnlUserSelectionLayout = new javax.swing.GroupLayout(pnlUserSelection);
        pnlUserSelection.setLayout(pnlUserSelectionLayout);
        // Horizontally, the user list, 281 pixels wide, sits beside pnlImport, 194 pixels wide,
        // with the label row above them.
        pnlUserSelectionLayout.setHorizontalGroup(
            pnlUserSelectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlUserSelectionLayout.createSequentialGroup()
                .addComponent(lblUSers, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(241, 241, 241))
            .addGroup(pnlUserSelectionLayout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 281, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlImport, javax.swing.GroupLayout.PREFERRED_SIZE, 194, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(51, Short.MAX_VALUE))
        );
        pnlUserSelectionLayout.setVerticalGroup(
            pnlUserSelectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlUserSelectionLayout.createSequentialGroup()
                .addComponent(lblUSers, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlUserSelectionLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(pnlImport, javax.swing.GroupLayout.PREFERRED_SIZE, 55, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(44, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(pnlUserSelection, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnlUSB, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 532, Short.MAX_VALUE)
                    .addComponent(pnlButtons, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 532, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically, the button row is 51 pixels high and the source area 91 pixels; the user
        // panel takes the remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlButtons, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pnlUSB, javax.swing.GroupLayout.PREFERRED_SIZE, 91, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pnlUserSelection, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Stand-alone demo: abort disposes the frame, and import prints the file and the chosen users
     * to standard output.
     */
    public static void main(String[] args) {
        final JFrame frm = new JFrame("");
        frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        UserImporter imp = new UserImporter();
        imp.addUserImporterActionListener(new UserImporterActionListener() {

            public void abort() {
                frm.dispose();
            }

            public void importUsers(File file, List<StatisticUser> newUsers) {
                System.out.println(file);
                System.out.println(newUsers);
            }
        });
        frm.getContentPane().add(imp);
        frm.pack();
        frm.setVisible(true);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblFile;
    private javax.swing.JLabel lblUSers;
    private javax.swing.JList lstUsers;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JPanel pnlImport;
    private javax.swing.JPanel pnlUSB;
    private javax.swing.JPanel pnlUserSelection;
    // End of variables declaration//GEN-END:variables
}
