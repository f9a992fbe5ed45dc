/*
 * Runs the program with -r against a local SMTP server, started as a separate Java process on a
 * free port. Once the server has logged that it is listening, system properties point the
 * program's report sending at it and set the trust store. The test opens the report and checks it
 * holds the log text, then sends it. The saved mail is parsed for its subject and for a gzip
 * attachment that lists the log files.
 */
package de.mimeren.fleppo.player.helpers;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.Test;

/** Option -r: the problem report window, sent to the mail server stand-in of stubs/mail. */
public class ReportErrorTest {

    @Test
    public void reportIsShownAndMailedWithTheLogPackage() throws Exception {
        prepare("sample");
        File mails = new File(WORK, "mails");
        deleteTree(mails);
        // Port 0 asks the operating system for a free port; the socket is closed again so that the
        // mail server can bind that port.
        int port;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File log = new File(WORK, "mail.log");
        // Passing a .java path to the java launcher runs the source file directly; the arguments
        // are the port, the mail folder, the key store and its password. Output and errors go
        // together to mail.log.
        Process server = new ProcessBuilder("java", new File(REPO, "stubs/mail/MailServer.java").getPath(), String.valueOf(port),
                mails.getPath(), new File(REPO, "stubs/mail/localhost.p12").getPath(), "fleppo")
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            // Waits for up to 60 seconds, since the server source is compiled at launch before it
            // starts listening.
            waitFor(() -> log.exists() && new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8").contains("smtp on port"), 60000);
            // All four properties are set before launch so that the program's mail connection sees
            // them; the trust store makes the program accept the server's certificate.
            System.setProperty("javax.net.ssl.trustStore", new File(REPO, "stubs/mail/truststore.p12").getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "fleppo");
            System.setProperty("fleppo.report.smtp.host", "localhost");
            System.setProperty("fleppo.report.smtp.port", String.valueOf(port));
            launch(false, "-w", "-r");

            click(find(JButton.class, b -> "Problembericht ansehen".equals(b.getText())));
            JTextArea report = find(JTextArea.class, t -> t.getText().contains("=== problems.log"));
            assertTrue(report.getText().contains("Programmstart"));

            click(find(JButton.class, b -> "Ja, Fehlerbericht schicken.".equals(b.getText())));
            // The mail folder was emptied above, so the first mail the server saves must be
            // mail-1.eml.
            File mail = new File(mails, "mail-1.eml");
            waitFor(mail::exists, 30000);
            MimeMessage message = new MimeMessage(null, new FileInputStream(mail));
            assertEquals("[AUTO-BUG-TRACKER]", message.getSubject());
            // Body part 1 is the second part of the multipart mail; the first is not checked.
            Part attachment = ((Multipart) message.getContent()).getBodyPart(1);
            assertEquals("bug.data", attachment.getFileName());
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(attachment.getInputStream()), "UTF-8"))) {
                StringBuilder files = new StringBuilder();
                for (String line; (line = in.readLine()) != null;) {
                    files.append(line).append('\n');
                }
                assertTrue(files.toString().contains("=== problems.log.0\n"));
            }
        } finally {
            // Stops the server in every case, so it does not outlive a failed test.
            server.destroy();
        }
    }
}
