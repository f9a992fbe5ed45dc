package de.mimeren.fleppo.player.menus.dialogs;

import de.mimeren.fleppo.lib.io.FlashDrive;
import de.mimeren.fleppo.lib.io.FleppoFile;
import de.mimeren.fleppo.lib.os.PlatformUtilities;
import de.mimeren.fleppo.lib.os.Volumes;
import de.mimeren.fleppo.player.menus.MenuBuilder;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementListener;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A component for selecting and changing a flash drive.
 * 
 */
public class FlashDriveSelector extends javax.swing.JPanel {
    /**
     * A listener that can be implemented to listen on changes in the flash drive components.
     * 
     */
    public interface SelectionChangeListener extends EventListener {
	public void selectionChanged(File selectedDestination);
    }

    /**
     * Entries are display strings; displayedLabels maps each one back to its root. Both are
     * refilled together in chkShowAllDrivesActionPerformed, so every entry in the model is a key
     * of displayedLabels.
     */
    private DefaultComboBoxModel model = new DefaultComboBoxModel();
    private Button exportButton;
    private FileFilter filter = null;
    /**
     * Maps a root to its volume label. A null label means the root is shown by its path alone.
     * Outside Windows every value is null.
     */
    private Map<File, String> volumeLabels = new HashMap<File, String>();
    private Map<String, File> displayedLabels = new HashMap<String, File>();
    /**
     * The last Volumes.list() snapshot. updateVolumes compares against it to detect drives being
     * added or removed.
     */
    private List<File> allVolumes;
    /**
     * Stays null until updateVolumes has fired its first selection event. While it is null, even
     * an unchanged volume list triggers that event.
     */
    private Object lastSelected;

    /**
     * Creates new form FlashDriveSelector
     */
    public FlashDriveSelector() {
	initComponents();
	// Polling runs only while the panel sits in a displayed hierarchy. Each add creates a new
	// timer, and removal stops the current one.
	addAncestorListener(new AncestorListener() {
	    private Timer updateTimer;

	    @Override
	    public void ancestorAdded(AncestorEvent e) {
		updateVolumes();
		updateTimer = new Timer(1200, new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			updateVolumes();
		    }
		});
		// With no initial delay, the first tick runs immediately after the direct updateVolumes
		// call above, instead of 1.2 s later.
		updateTimer.setInitialDelay(0);
		updateTimer.start();
	    }

	    @Override
	    public void ancestorRemoved(AncestorEvent event) {
		updateTimer.stop();
	    }

	    @Override
	    public void ancestorMoved(AncestorEvent event) {
	    }
	});
	// The snapshot and labels must exist before the first fill below, or the entries would show no
	// labels.
	allVolumes = Volumes.list();
	if (PlatformUtilities.isWindows()) {
	    volumeLabels = FleppoFile.getVolumeLabels();
	} else {
	    volumeLabels.clear();
	    for (File f : allVolumes) {
		volumeLabels.put(f, null);
	    }
	}
	cmbDrives.setModel(model);
	exportButton = MenuBuilder.createDefaultMenuButton("Speichern", null);
	pnlButton.add(exportButton);
	// The show-all option is Windows-only. Elsewhere the list is always limited to
	// FlashDrive.listMostLikely().
	if (!PlatformUtilities.isWindows()) {
	    chkShowAllDrives.setSelected(false);
	    chkShowAllDrives.setVisible(false);
	}
	// Replaces the empty model set above with the real drive entries.
	chkShowAllDrivesActionPerformed(null);
    }
    
    /**
     * The label of the button displayed to confirm the selection.
     * If this method is never called, the default label is 'Save'.
     * @param label
     */
    public void setActionButtonLabel(String label) {
	// Set the label to empty to hide the button, e.g. if the action is done automatically.
	exportButton.setVisible(!label.isEmpty());
	// label must not be null, because the isEmpty call above dereferences it. An empty string
	// hides the button.
	exportButton.setText(label);
    }
    
    /**
     * A non-null filter forces all roots to be listed, keeping only those the filter accepts, and
     * hides the checkbox. A null filter shows the checkbox again, checked, on Windows only, where
     * the show-all option exists.
     */
    public void setFileFilter(FileFilter theFilter) {
	this.filter = theFilter;
	chkShowAllDrives.setSelected(theFilter != null || PlatformUtilities.isWindows());
	chkShowAllDrives.setVisible(theFilter == null && PlatformUtilities.isWindows());
	chkShowAllDrivesActionPerformed(null);
    }

    /**
     * Compares the volume lists as sets, so order and duplicates do not count as a change. On a
     * change, labels are reloaded, the list is rebuilt and the previous entry is reselected if it
     * still exists.
     */
    private void updateVolumes() {
	List<File> currentVolumes = Volumes.list();
	if (currentVolumes.containsAll(allVolumes) && allVolumes.containsAll(currentVolumes)) {
	    if (lastSelected == null) {
		fireSelectionChangeEvent();
		lastSelected = cmbDrives.getSelectedItem();
	    }
	    return;
	}
	allVolumes = currentVolumes;

	// update the labels on windows
	if (PlatformUtilities.isWindows()) {
	    volumeLabels = FleppoFile.getVolumeLabels();
	} else {
	    volumeLabels.clear();
	    for (File f : currentVolumes) {
		volumeLabels.put(f, null);
	    }
	}

	// Captured before the refill, because the refill removes every entry and clears the selection.
	Object item = cmbDrives.getSelectedItem();
	chkShowAllDrivesActionPerformed(null);
	if (item != null) {
	    // Only an equal entry can be selected. If the drive is gone, the first entry that the
	    // refill selected stays selected.
	    cmbDrives.setSelectedItem(item);
	} else if (model.getSize() > 0) {
	    cmbDrives.setSelectedIndex(0);
	}
	// The entries are compared by text. The reselected entry is a fresh String built during the
	// refill, so a same-text selection does not count as a change here.
	Object selected = cmbDrives.getSelectedItem();
	if (selected == null ? item != null : !selected.equals(item)) {
	    lastSelected = cmbDrives.getSelectedItem();
	    fireSelectionChangeEvent();
	}
    }

    /**
     * Adds a listener to the confirmation button
     */
    public void addElementListener(ElementListener listener) {
	exportButton.addElementListener(listener);
    }

    /**
     * Removes a listener from the confirmation button.
     */
    public void removeElementListener(ElementListener listener) {
	exportButton.removeElementListener(listener);
    }

    /**
     * Adds a listener to the component that is fired when the destination changes.
     */
    public void addSelectionChangeListener(SelectionChangeListener listener) {
	listenerList.add(SelectionChangeListener.class, listener);
    }

    /**
     * Returns the currently selected destination or null if nothing is selected
     */
    public File getSelectedDestination() {
	// Null also results when the model is empty, for example when no root passes the filter.
	if (cmbDrives.getSelectedItem() == null) {
	    return null;
	}
	// The displayed text, such as "E:\ (DATA)", is the lookup key. A text that is not a key yields
	// null.
	String key = cmbDrives.getSelectedItem().toString();
	return displayedLabels.get(key);
    }

    private void fireSelectionChangeEvent() {
	File selectedDestination = getSelectedDestination();
	SelectionChangeListener[] listeners = listenerList.getListeners(SelectionChangeListener.class);
	for (SelectionChangeListener listener : listeners) {
	    listener.selectionChanged(selectedDestination);
	}
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
     * content of this method is always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

	jLabel1 = new javax.swing.JLabel();
	cmbDrives = new javax.swing.JComboBox();
	pnlButton = new javax.swing.JPanel();
	chkShowAllDrives = new javax.swing.JCheckBox();

	setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
	setFont(FontSizeScaler.getFleppoFont());
	setName("Form"); // NOI18N
	setOpaque(false);

	jLabel1.setFont(FontSizeScaler.getFleppoFont().deriveFont(14f));
	org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application
		.getInstance(de.mimeren.fleppo.player.FleppoPlayerApp.class).getContext()
		.getResourceMap(FlashDriveSelector.class);
	jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
	jLabel1.setName("jLabel1"); // NOI18N

	cmbDrives.setFont(FontSizeScaler.getFleppoFont().deriveFont(14f));
	cmbDrives.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "C:\\" }));
	cmbDrives.setName("cmbDrives"); // NOI18N
	cmbDrives.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		cmbDrivesActionPerformed(evt);
	    }
	});

	pnlButton.setName("pnlButton"); // NOI18N
	pnlButton.setOpaque(false);
	pnlButton.setLayout(new java.awt.BorderLayout());

	chkShowAllDrives.setFont(FontSizeScaler.getFleppoFont().deriveFont(14f));
	chkShowAllDrives.setText(resourceMap.getString("chkShowAllDrives.text")); // NOI18N
	chkShowAllDrives.setName("chkShowAllDrives"); // NOI18N
	chkShowAllDrives.setOpaque(false);
	chkShowAllDrives.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		chkShowAllDrivesActionPerformed(evt);
	    }
	});

	javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
	this.setLayout(layout);
	layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		.addGroup(
			layout.createSequentialGroup()
				.addGroup(
					layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
							layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE,
									222, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(cmbDrives,
									javax.swing.GroupLayout.PREFERRED_SIZE, 205,
									javax.swing.GroupLayout.PREFERRED_SIZE))
						.addGroup(
							javax.swing.GroupLayout.Alignment.TRAILING,
							layout.createSequentialGroup()
								.addGap(268, 268, 268)
								.addComponent(chkShowAllDrives,
									javax.swing.GroupLayout.PREFERRED_SIZE, 187,
									javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addGap(24, 24, 24)
				.addComponent(pnlButton, javax.swing.GroupLayout.PREFERRED_SIZE, 137,
					javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	layout.setVerticalGroup(layout
		.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		.addGroup(
			javax.swing.GroupLayout.Alignment.TRAILING,
			layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(
					layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
						.addComponent(pnlButton, javax.swing.GroupLayout.Alignment.LEADING,
							javax.swing.GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
						.addGroup(
							javax.swing.GroupLayout.Alignment.LEADING,
							layout.createSequentialGroup()
								.addGroup(
									layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.TRAILING,
										false)
										.addComponent(
											jLabel1,
											javax.swing.GroupLayout.Alignment.LEADING,
											javax.swing.GroupLayout.DEFAULT_SIZE,
											javax.swing.GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
										.addComponent(cmbDrives,
											javax.swing.GroupLayout.Alignment.LEADING))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
									7, Short.MAX_VALUE)
								.addComponent(chkShowAllDrives)))
				.addContainerGap(13, Short.MAX_VALUE)));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Fills the combobox for the destination drive depending on the checkbox.
     * 
     * @param evt
     */
    private void chkShowAllDrivesActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_chkShowAllDrivesActionPerformed
	// Builds the candidates: all drives when checked, otherwise the likely flash
	// drives. Each candidate is skipped unless the filter, if any, accepts it.
	@SuppressWarnings("unchecked")
	List<File> possibilities = Collections.EMPTY_LIST;
	if (chkShowAllDrives.isSelected()) {
	    possibilities = Volumes.list();
	} else {
	    possibilities = FlashDrive.listMostLikely();
	}
	// Both are cleared together to keep the model and map in step. Keys stay unique because root
	// paths are distinct.
	model.removeAllElements();
	displayedLabels.clear();
	for (File f : possibilities) {
	    if (filter != null && !filter.accept(f)) {
		continue;
	    }
	    String volumeLabel = volumeLabels.get(f);
	    // Example: root "E:\" labelled "DATA" gives "E:\ (DATA)", and an unlabelled root gives
	    // "E:\". The label lookup needs a File equal to the key from Volumes or FleppoFile,
	    // otherwise no label is shown.
	    String key = f.getPath() + (volumeLabel != null ? (" (" + volumeLabels.get(f) + ")") : "");
	    model.addElement(key);
	    displayedLabels.put(key, f);
	}
    }// GEN-LAST:event_chkShowAllDrivesActionPerformed

    private void cmbDrivesActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_cmbDrivesActionPerformed
	if (getSelectedDestination() == null) {
	    return;
	}
	// A vanished drive triggers a rescan first. updateVolumes may fire its own event, and the line
	// below then fires again.
	if (!getSelectedDestination().exists()) {
	    updateVolumes();
	}
	fireSelectionChangeEvent();
    }// GEN-LAST:event_cmbDrivesActionPerformed

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(String args[]) {
	// Manual test frame that shows the selector alone.
	final JFrame frame = new JFrame("Test Screen");
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	final FlashDriveSelector exporter = new FlashDriveSelector();
	frame.add(exporter);
	frame.setBounds(300, 300, 400, 400);
	frame.pack();

	java.awt.EventQueue.invokeLater(new Runnable() {
	    public void run() {
		frame.setVisible(true);
	    }
	});
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox chkShowAllDrives;
    private javax.swing.JComboBox cmbDrives;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel pnlButton;
    // End of variables declaration//GEN-END:variables
}
