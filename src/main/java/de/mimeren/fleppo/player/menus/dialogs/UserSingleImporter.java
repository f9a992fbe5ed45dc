/*
 * Lets the user pick a statistics database, either from a flash drive root chosen through a
 * FlashDriveSelector or from a file chosen in a JFileChooser, and reads its users in a background
 * SwingWorker. Both sources feed updateUserSelection, which cancels any earlier read and loads the
 * users. Its done() step, on the event thread, picks the user equal to the locally stored one, or
 * falls back to the first user and shows the scrlPaneError text. The Ok button fires importUsers
 * only once a user has been found, while Abort fires abort unconditionally. Listeners live in the
 * listenerList this panel inherits from JComponent.
 */
package de.mimeren.fleppo.player.menus.dialogs;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.menus.MenuBuilder;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.statistics.SqlDataStore;
import de.mimeren.fleppo.player.statistics.StatisticUser;

import java.io.File;
import java.io.FileFilter;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

public class UserSingleImporter extends javax.swing.JPanel {
	private JFileChooser theChooser = new JFileChooser();
	private FlashDriveSelector selector = new FlashDriveSelector();
	/**
	 * The file handed to importUsers. The chooser path sets it as soon as a file is approved,
	 * while the drive path sets it only after a successful read.
	 */
	private File selectedFile;
	/**
	 * localStoredUser may be null, as main passes it. externalUser is the user passed on import
	 * and is null while no usable database is loaded.
	 */
	private StatisticUser localStoredUser, externalUser;
	/**
	 * The only read in flight; each call of updateUserSelection replaces it.
	 */
	private SwingWorker<List<StatisticUser>, Object> lastWorker = null;

	/**
	 * Creates new form UserSingleImporter
	 */
	public UserSingleImporter(StatisticUser localStoredUser) {
		// Must come first, because it creates the panels and labels that the following lines use.
		initComponents();
		this.localStoredUser = localStoredUser;
		// The error text starts hidden and is shown only when the chosen user is not the stored
		// one.
		scrlPaneError.setVisible(false);

		theChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Together with FILES_ONLY, the dialog offers only files ending in flp-stat.
		theChooser.setFileFilter(new FileNameExtensionFilter("Fleppo Home Statistiken", "flp-stat"));

		// The same list is passed to both selectable source buttons as their tab group.
		List tabGroup = new LinkedList<>();

		Button btnUsb = MenuBuilder.createSelectableMenuButton(UserImporter.Action.OpenUSB.caption, null, tabGroup, false);
		Button btnFile = MenuBuilder.createSelectableMenuButton(UserImporter.Action.OpenFile.caption, null, tabGroup, false);
		Button btnAbort = MenuBuilder.createDefaultMenuButton(UserImporter.Action.Abort.caption, null);
		Button btnOk = MenuBuilder.createDefaultMenuButton(UserImporter.Action.Ok.caption, null);
		// The Ok button sits inside pnlImport, so it can only be seen while pnlUserImport is
		// visible.
		pnlImport.add(btnOk);

		btnUsb.addElementListener(new ElementAdapter() {
			@Override
			public void elementClicked(Element source) {
				// Switching source hides any earlier result and swaps the child of pnlUSB.
				// Revalidate and repaint are needed because the children change after layout.
				pnlUserImport.setVisible(false);
				pnlUSB.removeAll();
				pnlUSB.add(selector);
				pnlUSB.revalidate();
				pnlUSB.repaint();
			}
		});
		btnFile.addElementListener(new ElementAdapter() {
			@Override
			public void elementClicked(Element source) {
				pnlUserImport.setVisible(false);
				pnlUSB.removeAll();
				pnlUSB.add(lblFile);
				pnlUSB.revalidate();
				pnlUSB.repaint();
				// Defers the modal dialog until after this click is handled, so the swap to
				// lblFile can be painted first.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Cancelling or closing the dialog leaves selectedFile, the label and the
						// loaded user unchanged.
						if (JFileChooser.APPROVE_OPTION == theChooser.showOpenDialog(UserSingleImporter.this)) {
							selectedFile = theChooser.getSelectedFile();
							updateUserSelection(selectedFile);
							lblFile.setText("Gewählte Datei: " + selectedFile.getAbsolutePath());
						}
					}
				});
			}
		});
		btnAbort.addElementListener(new ElementAdapter() {
			@Override
			public void elementClicked(Element source) {
				fireAbortAction();
			}
		});

		btnOk.addElementListener(new ElementAdapter() {
			@Override
			public void elementClicked(Element source) {
				// Without a found user the click does nothing.
				if (externalUser == null) {
					return;
				}
				fireUserImportAction();
			}
		});
		selector.setActionButtonLabel("");
		selector.addSelectionChangeListener(new FlashDriveSelector.SelectionChangeListener() {
			@Override
			public void selectionChanged(File selectedRoot) {
				// A null root hides the import panel but leaves externalUser as it was.
				if (selectedRoot == null) {
					pnlUserImport.setVisible(false);
					return;
				}
				// Each drive is expected to hold the database under this fixed name at its root.
				updateUserSelection(new File(selectedRoot, "FleppoStatistik.flp-stat"));
			}
		});
		// The filter accepts a root only if that same database file exists directly in it.
		selector.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return new File(pathname, "FleppoStatistik.flp-stat").exists();
			}
		});
		pnlButtons.add(btnUsb);
		pnlButtons.add(Box.createHorizontalStrut(10));
		pnlButtons.add(btnFile);
		pnlButtons.add(Box.createHorizontalStrut(10));
		pnlButtons.add(btnAbort);
		pnlButtons.add(Box.createHorizontalGlue());

		// Added without a constraint, the selector takes BorderLayout's center slot from the
		// lblFile placed there by initComponents, so it is the initial view.
		pnlUSB.add(selector);
	}

	private void updateUserSelection(final File database) {
		// The old worker is cancelled with interruption. Its done() then gets a
		// CancellationException from get() and changes nothing, so a slow earlier read cannot
		// overwrite a newer one.
		if (lastWorker != null) {
			lastWorker.cancel(true);
			lastWorker = null;
		}
		lastWorker = new SwingWorker<List<StatisticUser>, Object>() {
			@Override
			protected List<StatisticUser> doInBackground() throws Exception {
				// Runs off the event thread. Any exception from SqlDataStore reaches done()
				// wrapped in an ExecutionException.
				return new SqlDataStore(database).getUsers();
			}

			@Override
			protected void done() {
				// A read failure or interruption hides the import panel; a cancellation is
				// ignored, and the panel keeps its previous state.
				try {
					// done() runs on the event thread, so the components below may be changed
					// directly.
					List<? extends StatisticUser> users = get();
					// A database without users clears the found user and hides the import panel.
					if (users.isEmpty()) {
						externalUser = null;
						pnlUserImport.setVisible(false);
						return;
					}
					// Reset before matching, so a user left over from an earlier database cannot
					// survive the match below.
					externalUser = null;
					scrlPaneError.setVisible(false);
					if (localStoredUser == null) {
						externalUser = users.get(0);
						scrlPaneError.setVisible(true);
					} else {
						// Matching uses StatisticUser.equals. If several users are equal, the last
						// one in the list wins.
						for (StatisticUser statisticUser : users) {
							if (statisticUser.equals(localStoredUser)) {
								externalUser = statisticUser;
							}
						}
						// Example: the stored user is absent and the file holds users A and B, so
						// A is chosen and the error text is shown.
						if (externalUser == null) {
							externalUser = users.get(0);
							scrlPaneError.setVisible(true);
						}
					}
					lblUsers.setText("Gefundener Benutzer: " + externalUser.getUsername());
					// On the drive path this is the only place selectedFile is set, to the
					// database just read.
					selectedFile = database;
					pnlUserImport.setVisible(true);
				} catch (InterruptedException | ExecutionException e) {
					externalUser = null;
					pnlUserImport.setVisible(false);
				} catch (CancellationException e) {
				}
			}
		};
		// execute() returns at once; the result arrives later through done().
		lastWorker.execute();
	}

	public void addUserImporterActionListener(UserSingleImporterActionListener listener) {
		// The listener is registered under its interface type, so the fire methods below find it
		// by that class.
		listenerList.add(UserSingleImporterActionListener.class, listener);
	}

	private void fireAbortAction() {
		UserSingleImporterActionListener[] listeners = listenerList.getListeners(UserSingleImporterActionListener.class);
		for (UserSingleImporterActionListener userSingleImporterActionListener : listeners) {
			userSingleImporterActionListener.abort();
		}
	}

	private void fireUserImportAction() {
		UserSingleImporterActionListener[] listeners = listenerList.getListeners(UserSingleImporterActionListener.class);
		for (UserSingleImporterActionListener userSingleImporterActionListener : listeners) {
			// Every registered listener receives the same file and user.
			userSingleImporterActionListener.importUsers(selectedFile, externalUser);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		pnlButtons = new javax.swing.JPanel();
		pnlUSB = new javax.swing.JPanel();
		lblFile = new javax.swing.JLabel();
		pnlUserImport = new javax.swing.JPanel();
		lblUsers = new javax.swing.JLabel();
		pnlImport = new javax.swing.JPanel();
		scrlPaneError = new javax.swing.JScrollPane();
		jTextArea1 = new javax.swing.JTextArea();

		setName("Form"); // NOI18N
		setOpaque(false);

		pnlButtons.setName("pnlButtons"); // NOI18N
		pnlButtons.setOpaque(false);
		pnlButtons.setLayout(new javax.swing.BoxLayout(pnlButtons, javax.swing.BoxLayout.LINE_AXIS));

		pnlUSB.setName("pnlUSB"); // NOI18N
		pnlUSB.setOpaque(false);
		pnlUSB.setLayout(new java.awt.BorderLayout());

		// All three text components use the shared font at a fixed 14 points.
		lblFile.setFont(FontSizeScaler.getFleppoFont().deriveFont(14F));
		org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(FleppoPlayerApp.class).getContext()
				.getResourceMap(UserSingleImporter.class);
		lblFile.setText(resourceMap.getString("lblFile.text")); // NOI18N
		lblFile.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		lblFile.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED),
				javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		lblFile.setName("lblFile"); // NOI18N
		pnlUSB.add(lblFile, java.awt.BorderLayout.CENTER);

		pnlUserImport.setName("pnlUserImport"); // NOI18N
		pnlUserImport.setOpaque(false);

		lblUsers.setFont(FontSizeScaler.getFleppoFont().deriveFont(14F));
		lblUsers.setText(resourceMap.getString("lblUsers.text")); // NOI18N
		lblUsers.setName("lblUsers"); // NOI18N

		pnlImport.setMinimumSize(new java.awt.Dimension(30, 30));
		pnlImport.setName("pnlImport"); // NOI18N
		pnlImport.setLayout(new java.awt.BorderLayout());

		// Without a border or scroll bars, the scroll pane shows the wrapped text area as plain
		// text.
		scrlPaneError.setBorder(null);
		scrlPaneError.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrlPaneError.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrlPaneError.setName("scrlPaneError"); // NOI18N

		jTextArea1.setColumns(20);
		jTextArea1.setEditable(false);
		jTextArea1.setFont(FontSizeScaler.getFleppoFont().deriveFont(14F));
		jTextArea1.setForeground(resourceMap.getColor("jTextArea1.foreground")); // NOI18N
		jTextArea1.setLineWrap(true);
		jTextArea1.setRows(5);
		jTextArea1.setText(resourceMap.getString("jTextArea1.text")); // NOI18N
		jTextArea1.setWrapStyleWord(true);
		jTextArea1.setBorder(null);
		jTextArea1.setName("jTextArea1"); // NOI18N
		jTextArea1.setOpaque(false);
		scrlPaneError.setViewportView(jTextArea1);

		// Lays out lblUsers above the error text on the left, with pnlImport fixed at 194 wide on
		// the right.
		javax.swing.GroupLayout pnlUserImportLayout = new javax.swing.GroupLayout(pnlUserImport);
		pnlUserImport.setLayout(pnlUserImportLayout);
		pnlUserImportLayout.setHorizontalGroup(pnlUserImportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				javax.swing.GroupLayout.Alignment.TRAILING,
				pnlUserImportLayout.createSequentialGroup()
						.addGroup(pnlUserImportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(scrlPaneError, javax.swing.GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
								.addComponent(lblUsers, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE))
						.addGap(18, 18, 18).addComponent(pnlImport, javax.swing.GroupLayout.PREFERRED_SIZE, 194, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(41, 41, 41)));
		pnlUserImportLayout.setVerticalGroup(pnlUserImportLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(pnlUserImportLayout.createSequentialGroup()
						.addGroup(pnlUserImportLayout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(
										pnlUserImportLayout.createSequentialGroup().addComponent(lblUsers, javax.swing.GroupLayout.PREFERRED_SIZE, 29,
												javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(scrlPaneError, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
								.addComponent(pnlImport, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)).addContainerGap(34, Short.MAX_VALUE)));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				javax.swing.GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(pnlUserImport, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(pnlUSB, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 532, Short.MAX_VALUE)
								.addComponent(pnlButtons, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 532, Short.MAX_VALUE)).addContainerGap()));
		// Vertically, the buttons get 51 pixels and pnlUSB 91, and pnlUserImport takes the
		// remaining height.
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(pnlButtons, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(pnlUSB, javax.swing.GroupLayout.PREFERRED_SIZE, 91, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(pnlUserImport, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JTextArea jTextArea1;
	private javax.swing.JLabel lblFile;
	private javax.swing.JLabel lblUsers;
	private javax.swing.JPanel pnlButtons;
	private javax.swing.JPanel pnlImport;
	private javax.swing.JPanel pnlUSB;
	private javax.swing.JPanel pnlUserImport;
	private javax.swing.JScrollPane scrlPaneError;
	// End of variables declaration//GEN-END:variables

	public interface UserSingleImporterActionListener extends EventListener {
		/**
		 * Called on every Abort click.
		 */
		public void abort();

		/**
		 * Called on an Ok click, only after a user has been found, with the database file and that
		 * user.
		 */
		public void importUsers(File file, StatisticUser statisticUser);
	}

	/**
	 * Stand-alone frame for trying the panel. Because the stored user is null, any found user
	 * comes with the error text shown.
	 */
	public static void main(String[] args) {
		JFrame frm = new JFrame("");
		frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		final UserSingleImporter importer = new UserSingleImporter(null);
		importer.addUserImporterActionListener(new UserSingleImporterActionListener() {
			@Override
			public void abort() {
				frm.dispose();
			}

			@Override
			public void importUsers(File file, StatisticUser statisticUser) {
				// Prints the chosen file and user instead of importing them.
				System.out.println(file);
				System.out.println(statisticUser);
			}
		});
		frm.getContentPane().add(importer);
		frm.pack();
		frm.setVisible(true);
	}
}
