/*
 * A combo box for picking the application's current user. It lists all users in sorted order,
 * followed by a fixed entry for adding a new one, plus a "no users" entry when the list is empty.
 * Choosing a user sets it as the application's selected user. Choosing the add entry asks for a
 * name, creates the user and selects it. The list is rebuilt from the application when the box is
 * added to a hierarchy and on every data store change event.
 */
package de.mimeren.fleppo.player.menus.dialogs;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.statistics.DataStoreChangeListener;
import de.mimeren.fleppo.player.statistics.StatisticUser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class UserSelector extends javax.swing.JComboBox {
    /**
     * Sentinel entries live in the model next to StatisticUser objects and are recognised by
     * comparing item text.
     */
    private final String emptyUser = "-- Keine Benutzer vorhanden --";
    private final String addNewUser = "-- Neuen Benutzer hinzufügen --";
    private DefaultComboBoxModel theModel;
    
    /**
     * Creates new form UserSelector
     */
    public UserSelector() {
        initComponents();
        setMaximumRowCount(10);
        setFont(FontSizeScaler.getFleppoFont().deriveFont(16f));
        theModel = new DefaultComboBoxModel();
        setModel(theModel);
        // Rebuilds on each addition to a displayed hierarchy, so the box reflects users changed
        // while it was hidden.
        addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorAdded(AncestorEvent event) {
                updateList();
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
                
            }
        });
        addItemListener(new ItemListener() {
            // Remembered from DESELECTED events, so a cancelled add-user prompt can restore the
            // previous choice.
            private StatisticUser lastSelectedUser = null;
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires DESELECTED for the old item before SELECTED for the new
                // one, which is how the previous user is captured before the add entry becomes
                // selected.
                if(e.getStateChange() == ItemEvent.DESELECTED) {
                    if(e.getItem() instanceof StatisticUser) {
                        lastSelectedUser = (StatisticUser) e.getItem();
                    }
                    return;
                }
                if(e.getItem() instanceof StatisticUser) {
                    StatisticUser user = (StatisticUser) e.getItem();
                    FleppoPlayerApp.getApplication().setSelectedUser(user);
                } else if(e.getItem().toString().equals(addNewUser)) {
                    // Deferred so the name dialog opens after this item event has finished being
                    // dispatched.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            final String name = queryNewUserName(UserSelector.this);
                            if(name == null || name.isEmpty()) {
                                // A cancelled dialog gives null and an empty name is also
                                // rejected; either way the selection falls back to the last user,
                                // or to the "no users" entry when no user was chosen before.
                                setSelectedItem(lastSelectedUser != null ? lastSelectedUser : emptyUser);
                                return;
                            }
                            StatisticUser user = FleppoPlayerApp.getApplication().addUser(name);
                            FleppoPlayerApp.getApplication().setSelectedUser(user);
                            // Rebuilds the model as updateList does, but without the "no users"
                            // entry, since at least the new user now exists.
                            theModel.removeAllElements();
                            List<StatisticUser> users = FleppoPlayerApp.getApplication().getUsers();
                            Collections.sort(users);
                            for(StatisticUser u : users) {
                                theModel.addElement(u);
                            }
                            theModel.addElement(addNewUser);
                            setSelectedItem(user);
                        }
                    });
                }
            }
        });
        
        updateList();

        FleppoPlayerApp.getApplication().addDataStoreChangeListener(new DataStoreChangeListener() {

            public void userAdded(StatisticUser newUser) {
                updateList();
            }

            public void userChanged(StatisticUser changedUser) {
                updateList();
            }

            public void userRemoved() {
                updateList();
            }
        });
    }
    
    private void updateList() {
        // Read before the model is refilled, because adding the first element to an empty
        // DefaultComboBoxModel selects it. That fires SELECTED, and the listener then makes the
        // first user the application's selected user. For example, with users [B, A] and A
        // selected, the model becomes [A, B, add-entry] and A is reselected. With no users it
        // becomes [no-users, add-entry], with "no users" selected.
        StatisticUser selectedUser = FleppoPlayerApp.getApplication().getSelectedUser();
        List<StatisticUser> users = FleppoPlayerApp.getApplication().getUsers();
        // Sorts in place, using the StatisticUser ordering.
        Collections.sort(users);
        theModel.removeAllElements();
        for(StatisticUser u : users) {
            theModel.addElement(u);
        }
        if(users.isEmpty()) {
            theModel.addElement(emptyUser);
        }
        theModel.addElement(addNewUser);
        if(selectedUser != null && users.contains(selectedUser)) {
            setSelectedItem(selectedUser);
        } else if(users.isEmpty()) {
            theModel.setSelectedItem(emptyUser);
        }
    }
    
    public static String queryNewUserName(Component parent) {
        // Returns null when the dialog is cancelled; the caller above treats that like an empty
        // name.
        return JOptionPane.showInputDialog(parent, "Bitte Namen angeben:");
    }

    public static String queryChangeUserName(Component parent, String oldName) {
        // Opens prefilled with the old name and returns null on cancel.
        return JOptionPane.showInputDialog(parent, "Bitte neuen Namen angeben:", oldName);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        setName("Form"); // NOI18N
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Stand-alone demo showing the combo box alone in a frame.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(new UserSelector());
        frame.setVisible(true);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    // End of variables declaration//GEN-END:variables
}
