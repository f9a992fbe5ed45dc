/*
 * Offers three export routes and ends each with a call to fireExportEvent. The USB button shows
 * the embedded FlashDriveSelector, and its confirm button exports to STATISTIC_NAME inside the
 * chosen folder. The file button hides that panel and opens a save dialog, and the chosen path
 * gets the extension forced onto it. Cancel passes null, which every registered ExportListener
 * receives as abort() instead of export(destination).
 */
package de.mimeren.fleppo.player.menus.dialogs;

import de.mimeren.fleppo.player.menus.MenuBuilder;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;

import java.awt.Dimension;
import java.io.File;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A component with which the user's statistics can be exported.
 * Listen for an ExportEvent to get the destination of the statistics file.
 *
 */
public class UserExporter extends javax.swing.JPanel {
    /**
     * A Listener that can be implemented to listen for the destination and end of the export process.
     *
     */
    public interface ExportListener extends EventListener {
        /**
         * Called only with a non-null destination; the file may not exist yet.
         */
        public void export(File destination);
        /**
         * Called when the cancel button passes null to fireExportEvent.
         */
        public void abort();
    }

    /**
     * One chooser is configured once in the constructor and reused for every click on the file
     * button.
     */
    private JFileChooser theChooser = new JFileChooser();
    /**
     * Written only by the save-dialog route; the selector's listener uses a local variable of the
     * same name and leaves this field alone.
     */
    private File selectedFile;
    
    public static final String STATISTIC_EXTENSION = "flp-stat";
    /**
     * Gives the fixed name "FleppoStatistik.flp-stat" used when saving to a flash drive.
     */
    public static final String STATISTIC_NAME = "FleppoStatistik." + STATISTIC_EXTENSION;

    /** Creates new form UserExporter */
    public UserExporter() {
        super();

        initComponents();

        theChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The filter only narrows which files the dialog lists; typed names can still lack the
        // extension, which ensureFileExtension makes up for.
        theChooser.setFileFilter(new FileNameExtensionFilter("Fleppo Home Statistiken", STATISTIC_EXTENSION));

        // Add the three possible buttons
        Dimension buttonDimension = new Dimension(400, 50);
        // Both selectable buttons get the same list, so MenuBuilder can treat them as one
        // selection group; cancel is a plain button outside it.
        List<Button> buttonGroup = new LinkedList<Button>();
        final Button usb = MenuBuilder.createSelectableMenuButton("Auf USB-Stick speichern", null, buttonGroup, false);
        final Button file = MenuBuilder.createSelectableMenuButton("In Datei speichern", null, buttonGroup, false);
        Button cancel = MenuBuilder.createDefaultMenuButton("Abbruch", null);

        usb.setMaximumSize(buttonDimension);
        usb.setPreferredSize(buttonDimension);
        file.setMaximumSize(buttonDimension);
        file.setPreferredSize(buttonDimension);
        cancel.setMaximumSize(buttonDimension);
        cancel.setPreferredSize(buttonDimension);

        pnlButtons.add(usb);
        pnlButtons.add(Box.createHorizontalStrut(10));
        pnlButtons.add(file);
        pnlButtons.add(Box.createHorizontalStrut(10));
        pnlButtons.add(cancel);
        pnlButtons.add(Box.createHorizontalGlue());

        // Add the mechanism for the flashdrive in another panel.
        final FlashDriveSelector selector = new FlashDriveSelector();
        pnlFlashdrive.add(selector);

        selector.addElementListener(new ElementAdapter() {
            @Override
            public void elementClicked(Element element) {
        	// If the selector has nothing selected, folder is null, and File(null, name) then
        	// stands for the bare file name alone.
        	File folder = selector.getSelectedDestination();
                File selectedFile = new File(folder, STATISTIC_NAME);
                fireExportEvent(selectedFile);
            }
        });
        
        usb.addElementListener(new ElementAdapter() {
            @Override
            public void elementClicked(Element element) {
                // Only shows the drive panel; the export waits for the selector's own confirm
                // button.
                pnlFlashdrive.setVisible(true);
            }
        });

        file.addElementListener(new ElementAdapter() {
            @Override
            public void elementClicked(Element element) {
                pnlFlashdrive.setVisible(false);

                // This will require a click from the user. Therefore the export event is not send immediately.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        int approve = theChooser.showSaveDialog(UserExporter.this);
                        // Cancelling or closing the dialog fires nothing, not even abort, so the
                        // listeners keep waiting for another choice.
                        if (JFileChooser.APPROVE_OPTION == approve) {
                            selectedFile = theChooser.getSelectedFile();
                            selectedFile = ensureFileExtension(selectedFile);
                            fireExportEvent(selectedFile);
                        }
                    }
                });
            }
        });

        cancel.addElementListener(new ElementAdapter() {
            @Override
            public void elementClicked(Element element) {
                // Null is the signal that fireExportEvent turns into abort() for every listener.
                fireExportEvent(null);
            }
        });
    }

    private File ensureFileExtension(File file) {
        if (file == null) {
            return null;
        }
        // The check is on the name's ending without the dot, so "report.txt" becomes
        // "report.txt.flp-stat", while "backup.flp-stat" is kept as it is.
        if (!file.getName().endsWith(STATISTIC_EXTENSION)) {
            // The parent is kept, so the file stays in the folder picked in the dialog; a bare
            // name with no parent stays relative.
            file = new File(file.getParentFile(), file.getName() + "."
                    + STATISTIC_EXTENSION);
        }
        return file;
    }

    /**
     * Adds a listener to the progress of the export. A user of this class
     * should register to be notified of when the export has finished.
     */
    public void addExportListener(ExportListener listener) {
        listenerList.add(ExportListener.class, listener);
    }

    private void fireExportEvent(File destination) {
        // The listeners are read from the panel's shared listenerList, so only ExportListener
        // entries are called, in the order getListeners returns them.
        ExportListener[] listeners = listenerList.getListeners(ExportListener.class);
        for (ExportListener listener : listeners) {
            if (destination == null) {
                listener.abort();
            } else {
                listener.export(destination);
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        pnlButtons = new javax.swing.JPanel();
        pnlFlashdrive = new javax.swing.JPanel();

        setName("Form"); // NOI18N
        setOpaque(false);

        pnlButtons.setName("pnlButtons"); // NOI18N
        pnlButtons.setOpaque(false);
        pnlButtons.setLayout(new javax.swing.BoxLayout(pnlButtons, javax.swing.BoxLayout.LINE_AXIS));

        pnlFlashdrive.setName("pnlFlashdrive"); // NOI18N
        pnlFlashdrive.setOpaque(false);
        pnlFlashdrive.setLayout(new java.awt.BorderLayout());

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Both inner panels stretch to the full width between the container gaps, with 380 as
        // their preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(pnlFlashdrive, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addComponent(pnlButtons, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlButtons, javax.swing.GroupLayout.PREFERRED_SIZE, 57, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlFlashdrive, javax.swing.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>

    // Variables declaration - do not modify
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JPanel pnlFlashdrive;

    // End of variables declaration

    // Main method for testing.
    public static void main(String args[]) {
        JFrame frame = new JFrame("");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        UserExporter exporter = new UserExporter();
        // In this test harness the exit code tells the result: 0 after a cancel, 1 after the
        // destination has been printed.
        exporter.addExportListener(new ExportListener() {
            public void abort() {
                System.exit(0);
            }

            public void export(File destination) {
                System.out.println(destination);
                System.exit(1);
            }
        });

        frame.getContentPane().add(exporter);
        frame.pack();
        frame.setVisible(true);
    }
}
