/*
 * Window that asks the user whether to send a bug report. Both Send and Show Report build the same
 * gzip log package at most once into a temporary file, guarded by a lock on the frame, and cache
 * it in logFile, so a report that was viewed is the one later sent. Send mails the package as an
 * attachment through Commons Email on a SwingWorker and then disposes the window; Show unpacks it
 * into a text area that starts hidden. The buttons are bound through the application framework's
 * action map by method name, so renaming an @Action method breaks its button.
 */
package de.mimeren.fleppo.player.helpers;

import de.mimeren.tools.os.FileUtils;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.MultiPartEmail;

/**
 * Error reporting Frontend
 *
 */
public class ReportError extends javax.swing.JFrame {

    /** Erzeugt das Fenster zum Senden des Fehlerberichts */
    public ReportError() {
        // initStrings must run after initComponents: it overwrites the texts just loaded from the
        // resource map, and the components must already exist.
        initComponents();
        initStrings();
        // Replaces the EXIT_ON_CLOSE set in initComponents, so closing the report window does not
        // end the JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Needs the size set by pack in initComponents, otherwise the frame would be centred as if
        // it had zero size.
        center();
        // The log area stays hidden until Show Report fills it; its first display also enlarges
        // the frame.
        txtLog.setVisible(false);
        txtLog.setEnabled(false);
    }

    /**
     * Places the frame in the middle of the screen; e.g. a 1920x1080 screen and a 540x250 frame
     * give a top-left corner of (690, 415).
     */
    public void center()
    {
        // Center frame
        this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-this.getSize().width)/2, (Toolkit.getDefaultToolkit().getScreenSize().height-this.getSize().height)/2);
    }
    private void initStrings()
    {
        // These fixed texts replace the ones from the resource map, because this method runs after
        // initComponents.
        lblInfo.setText("<html><body>In Fleppo Home 2 ist ein Fehler aufgetreten. Um Fleppo Home 2 verbessern zu können, würden wir gerne einige" +
            " (unpersönliche) Log-Daten an Example Software übermitteln. Der Fehlerbericht wird mit Hilfe Ihrer Internetleitung an Example Software" +
            " übermittelt.</body></html>");
        butAbort.setText("Nein, Fehlerbericht nicht schicken.");
        butSend.setText("Ja, Fehlerbericht schicken.");
        butShowLog.setText("Problembericht ansehen");
    }
    /** Initialisiert die Komponenten des Formulars. */
    private void initComponents() {

        lblInfo = new javax.swing.JLabel();
        butSend = new javax.swing.JButton();
        butAbort = new javax.swing.JButton();
        butShowLog = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtLog = new javax.swing.JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // Title and texts come from this class's resource map in the application framework; the
        // action map below is taken from the same context.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(de.mimeren.fleppo.player.FleppoPlayerApp.class).getContext().getResourceMap(ReportError.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        // Keeps the report window above the other windows of the program.
        setAlwaysOnTop(true);
        setName("Form"); // NOI18N
        setResizable(false);
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        lblInfo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblInfo.setText(resourceMap.getString("lblInfo.text")); // NOI18N
        lblInfo.setName("lblInfo"); // NOI18N

        org.jdesktop.application.ApplicationActionMap appActionMap = org.jdesktop.application.Application.getInstance(de.mimeren.fleppo.player.FleppoPlayerApp.class).getContext().getActionMap(ReportError.class, this);
        // The string must match the @Action method name exactly, such as "OnShowReportClicked"
        // with a capital O.
        butSend.setAction(appActionMap.get("onSendClicked")); // NOI18N
        // Set after setAction, so the resource text replaces the text the action would give the
        // button.
        butSend.setText(resourceMap.getString("butSend.text")); // NOI18N
        butSend.setName("butSend"); // NOI18N

        butAbort.setAction(appActionMap.get("onAbortClicked")); // NOI18N
        butAbort.setText(resourceMap.getString("butAbort.text")); // NOI18N
        butAbort.setName("butAbort"); // NOI18N

        butShowLog.setAction(appActionMap.get("OnShowReportClicked")); // NOI18N
        butShowLog.setText(resourceMap.getString("butShowLog.text")); // NOI18N
        butShowLog.setName("butShowLog"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        txtLog.setColumns(20);
        txtLog.setEditable(false);
        txtLog.setRows(5);
        txtLog.setName("txtLog"); // NOI18N
        jScrollPane1.setViewportView(txtLog);

        // Horizontally, the label and the log area stretch with the window, and Abort and Send
        // share one row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE)
                    .addComponent(lblInfo, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(butAbort, GroupLayout.PREFERRED_SIZE, 272, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(butSend, GroupLayout.DEFAULT_SIZE, 221, Short.MAX_VALUE))
                    .addComponent(butShowLog))
                .addContainerGap())
        );

        // Vertically, the scroll pane around the log area is the only row that grows.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblInfo, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(butShowLog)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(butSend)
                    .addComponent(butAbort))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Called on every show through the component listener above; it does nothing.
     */
    private void formComponentShown(java.awt.event.ComponentEvent evt) {
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        // Running this window alone, the application details are set first, before anything asks
        // FileUtils for the application data path that the log package reads.
        FileUtils.getInstance().setAppDetails("Example Software GbR", "Fleppo Home 2");

        // The window is created on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new ReportError().setVisible(true);
            }
        });
    }

    /**
     * Cached log package, null until the first Send or Show builds it; both workers read and set
     * it under a lock on this frame.
     */
    private File logFile;

    private javax.swing.JButton butAbort;
    private javax.swing.JButton butSend;
    private javax.swing.JButton butShowLog;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblInfo;
    private javax.swing.JTextArea txtLog;

    @org.jdesktop.application.Action
    public void onSendClicked() {
        // All buttons are disabled so no second send and no report view can start while the mail
        // is being sent.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        butSend.setEnabled(false);
        butAbort.setEnabled(false);
        butShowLog.setEnabled(false);

        new SwingWorker<Object, Object>() {

            @Override
            protected Object doInBackground() throws Exception {
                // The lock keeps a Show and a Send that run at the same time from building two
                // packages.
                synchronized (ReportError.this) {
                    if (logFile == null) {
                        File outFile = null;
                        try {
                            outFile = File.createTempFile("FleppoBug", ".data");
                        } catch (IOException ex) {
                            Logger.getLogger(ReportError.class.getName()).log(Level.INFO, "Konnte Temp Datei nicht erzeugen.", ex);
                            // Without a package nothing is sent; done still runs and closes the
                            // window.
                            return null;
                        }

                        // createLogPackage logs its own failures, so an empty or partial package
                        // can end up cached here and sent.
                        LogUtils.createLogPackage(outFile);
                        logFile = outFile;
                    }
                }

                EmailAttachment attachment = new EmailAttachment();
                attachment.setDisposition(EmailAttachment.ATTACHMENT);
                attachment.setDescription("Fleppo Bug Report");
                attachment.setName("bug.data");
                attachment.setPath(logFile.getAbsolutePath());

                MultiPartEmail email = new MultiPartEmail();

                // Host and SSL port can be overridden with the system properties
                // fleppo.report.smtp.host and fleppo.report.smtp.port.
                email.setHostName(System.getProperty("fleppo.report.smtp.host", "smtp.gmail.com"));
                email.setAuthentication("bugreport@mail.example", "SMTP_PASSWORD_PLACEHOLDER");
                email.setSSL(true);
                email.setSmtpPort(587);
                // with SSL on connect the mail goes to this port
                email.setSslSmtpPort(System.getProperty("fleppo.report.smtp.port", "465"));

                email.setSubject("[AUTO-BUG-TRACKER]");
                email.setMsg("Generated by Fleppo Home 2");

                try {
                    email.setFrom("bugreport@mail.example");
                    email.addTo("bugreport@mail.example");
                    email.attach(attachment);

                    email.send();
                } catch (EmailException ex) {
                    // A failed send is only logged; the window closes the same way as after
                    // success.
                    Logger.getLogger(ReportError.class.getName()).log(Level.INFO, "Report: Senden der Mail fehlgeschlagen.", ex);
                }

                return new Object();
            }

            @Override
            protected void done() {
                // done runs on the event dispatch thread after the background work ends, whether
                // it returned early, failed or sent the mail.
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                dispose();
            }
        }.execute();
    }

    @org.jdesktop.application.Action
    public void onAbortClicked() {
        // Closes without building or sending anything.
        dispose();
    }

    @org.jdesktop.application.Action
    public void OnShowReportClicked() {
        // Unlike Send, the buttons stay enabled here, so Send can start while the report loads;
        // the lock on the frame keeps them to a single package.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        new SwingWorker<Object, Object>() {

            // Written in the background and read in done, which SwingWorker runs only after
            // doInBackground has finished; it stays empty if reading fails.
            String file = "";

            @Override
            protected Object doInBackground() throws Exception {
                synchronized (ReportError.this) {
                    if (logFile == null) {
                        File outFile = null;
                        try {
                            outFile = File.createTempFile("FleppoBug", ".data");
                        } catch (IOException ex) {
                            Logger.getLogger(ReportError.class.getName()).log(Level.INFO, "Konnte Temp Datei nicht erzeugen.", ex);
                            return null;
                        }

                        LogUtils.createLogPackage(outFile);
                        logFile = outFile;
                    }
                }

                {
                    // Öffne Report
                    BufferedReader in = null;
                    try {
                        in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(logFile))));

                        // Initial capacity is the compressed file's length, clamped to
                        // Integer.MAX_VALUE; e.g. a 12,345-byte package starts with 12,345 chars,
                        // and the buffer grows, since the unpacked text is longer.
                        StringBuffer buffer =  new StringBuffer((logFile.length() > Integer.MAX_VALUE ? Integer.MAX_VALUE : Integer.parseInt(Long.toString(logFile.length()))));
                        // readLine drops line endings, so each line gets "\n" back.
                        for (String line; (line = in.readLine()) != null; buffer.append(line + "\n"));
                        file = buffer.toString();
                    } catch (IOException ex) {
                        Logger.getLogger(ReportError.class.getName()).log(Level.SEVERE, null, ex);
                    } finally {

                        try {
                            in.close();
                        } catch (IOException ex) {
                            Logger.getLogger(ReportError.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }

                return new Object();
            }

            @Override
            protected void done() {
                // The first call grows the frame by 300 pixels in width and height to make room for the
                // log area.
                if (!txtLog.isVisible()) {
                    setSize(getSize().width + 300, getSize().height + 300);
                }
                // Centred again because the size may just have grown.
                center();

                txtLog.setEnabled(true);
                txtLog.setVisible(true);
                // Shows whatever was read; after a read error this is the empty string.
                txtLog.setText(file);

                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }.execute();
    }
}
