/*
 * Checks the installed data files for ones whose version needs updating and, if any are found,
 * shows a small undecorated-looking progress window while each such file is updated in turn.
 * checkUpdate decides whether work exists, and startUpdate re-runs the same scan before upgrading
 * each qualifying file with DatabaseUpdater. The window lays itself out in initComponents, then
 * initStrings swaps in the application font, and the constructor centers it on screen. A
 * standalone main only displays the window.
 */
package de.mimeren.fleppo.player.helpers;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.datafile.DataFile;
import de.mimeren.fleppo.player.datafile.DatabaseUpdater;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;

import java.awt.Toolkit;
import java.io.File;
import java.util.Iterator;

import javax.swing.JFrame;

public class UpdateHandler extends JFrame {

	public static final int UPDATE_NONE = 0;
	public static final int UPDATE_NORMAL = 1;
	public static final int UPDATE_ELEVATED = 2;

	/**
	 * Returns UPDATE_ELEVATED as soon as one file reports a version other than -1 that is below 3,
	 * so later files are not read. Files reporting -1 are skipped, and an empty list yields
	 * UPDATE_NONE. For example, versions [-1, 5, 2] give UPDATE_ELEVATED at the third file.
	 */
	public static int checkUpdate() {
		Iterator<File> it = FleppoPlayerApp.getApplication().getDataFileManager().getInstalledDataFilePathes().iterator();
		while(it.hasNext()) {
			File f = it.next();
			int version = DataFile.getDatafileVersion(f);
			//TODO set update version FIXME
			if( (version != -1) && (3 > version) ) {
				//TODO ask for update?
				return UPDATE_ELEVATED;
			}
		}
		return UPDATE_NONE;
	}
	
	/**
	 * Runs on the calling thread and blocks until every qualifying file is updated, then hides and
	 * disposes the window. If checkUpdate finds nothing, the window is never shown.
	 */
	public void startUpdate() {
		if(checkUpdate() == UPDATE_NONE) return;
		setVisible(true);
		Iterator<File> it = FleppoPlayerApp.getApplication().getDataFileManager().getInstalledDataFilePathes().iterator();
    loop:while(it.hasNext()) {
    	File f = it.next();
    	int version = DataFile.getDatafileVersion(f);
			//TODO set update version FIXME
    	if(version == -1) continue loop;
    	if(3 > version) new DatabaseUpdater(f.getAbsoluteFile(),version).update();
    }
		this.setVisible(false);
		this.dispose();
	}
	
	
	/**
	 * Creates new form UpdateHandler
	 */
	public UpdateHandler() {
		// initComponents must run first because initStrings and the centering below use the label
		// and the packed size it creates.
		initComponents();
		initStrings();
		// Centers using the size set by pack. For example, a 1920 by 1080 screen and a 340 by 170
		// frame give the position (790, 455).
		this.setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - this.getSize().width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - this.getSize().height) / 2);
	}

	private void initStrings() {
		// Replaces the Tahoma font set in initComponents with the application font at 18 points.
		lblNotification.setFont(FontSizeScaler.getFleppoFont().deriveFont(18f));
	}
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new UpdateHandler().setVisible(true);
			}
		});
	}
	private javax.swing.JProgressBar jProgressBar1;
	private javax.swing.JLabel lblNotification;

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		lblNotification = new javax.swing.JLabel();
		jProgressBar1 = new javax.swing.JProgressBar();

		// The close button does nothing and the frame is disabled, so an update in progress cannot
		// be interrupted from the window.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

		org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(de.mimeren.fleppo.player.FleppoPlayerApp.class).getContext().getResourceMap(UpdateHandler.class);
		setTitle(resourceMap.getString("Form.title")); // NOI18N
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		setEnabled(false);
		setFocusTraversalPolicyProvider(true);
		setName("Form"); // NOI18N
		setResizable(false);

		lblNotification.setFont(new java.awt.Font("Tahoma", 0, 18));
		lblNotification.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		lblNotification.setText(resourceMap.getString("lblNotification.text")); // NOI18N
		lblNotification.setName("lblNotification"); // NOI18N
		lblNotification.setPreferredSize(new java.awt.Dimension(340, 120));

		jProgressBar1.setMaximum(1000);
		// Because the bar is indeterminate, its maximum of 1000 is not shown, and the animation
		// does not reflect actual progress.
		jProgressBar1.setIndeterminate(true);
		jProgressBar1.setName("jProgressBar1");
		jProgressBar1.setPreferredSize(new java.awt.Dimension(300, 20));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addContainerGap()
										.addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE))
										.addGroup(layout.createSequentialGroup()
												.addGap(2, 2, 2)
												.addComponent(lblNotification, javax.swing.GroupLayout.DEFAULT_SIZE, 319, Short.MAX_VALUE)))
												.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(5, 5, 5)
						.addComponent(lblNotification, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
				);

		pack();
	}// </editor-fold>

}
