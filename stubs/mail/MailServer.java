/*
 * Stand-in for the mail server the problem report is sent to: a small SMTP server on this
 * machine, with SSL on connect as the program uses it. It accepts any login and stores each
 * message, with its attachment, as a file mail-N.eml in the given folder.
 * Start: java stubs/mail/MailServer.java PORT FOLDER [KEYSTORE PASSWORD]
 * (default keystore stubs/mail/localhost.p12, password "fleppo"; the program trusts it through
 * -Djavax.net.ssl.trustStore=stubs/mail/truststore.p12 -Djavax.net.ssl.trustStorePassword=fleppo).
 * The program is pointed here by -Dfleppo.report.smtp.host=localhost -Dfleppo.report.smtp.port=PORT.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class MailServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        File folder = new File(args[1]);
        folder.mkdirs();
        String keystore = args.length > 2 ? args[2] : "stubs/mail/localhost.p12";
        char[] password = (args.length > 3 ? args[3] : "fleppo").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        System.out.println("smtp on port " + port);
        int count = 0;
        while (true) {
            try (Socket client = server.accept()) {
                count = session(client, folder, count);
            } catch (IOException ex) {
                System.out.println("session failed: " + ex);
            }
        }
    }

    static int session(Socket client, File folder, int count) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = client.getOutputStream();
        reply(out, "220 localhost SMTP stand-in");
        String line;
        while ((line = in.readLine()) != null) {
            String command = line.toUpperCase();
            System.out.println("> " + (command.startsWith("AUTH") ? "AUTH ..." : line));
            if (command.startsWith("EHLO")) {
                reply(out, "250-localhost\r\n250-AUTH PLAIN LOGIN\r\n250 8BITMIME");
            } else if (command.startsWith("HELO")) {
                reply(out, "250 localhost");
            } else if (command.startsWith("AUTH PLAIN")) {
                if (line.trim().length() == "AUTH PLAIN".length()) {
                    reply(out, "334 ");
                    in.readLine();
                }
                reply(out, "235 accepted");
            } else if (command.startsWith("AUTH LOGIN")) {
                reply(out, "334 VXNlcm5hbWU6");
                in.readLine();
                reply(out, "334 UGFzc3dvcmQ6");
                in.readLine();
                reply(out, "235 accepted");
            } else if (command.startsWith("DATA")) {
                reply(out, "354 end with <CRLF>.<CRLF>");
                StringBuilder message = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    message.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                }
                File mail = new File(folder, "mail-" + (++count) + ".eml");
                Files.write(mail.toPath(), message.toString().getBytes(StandardCharsets.UTF_8));
                System.out.println("stored " + mail);
                reply(out, "250 stored");
            } else if (command.startsWith("QUIT")) {
                reply(out, "221 bye");
                break;
            } else {
                // Every other command, including MAIL FROM, RCPT TO and unknown ones, gets 250
                // with no checks, whereas an SMTP server checks addresses and answers unrecognized
                // commands with a 500 error.
                reply(out, "250 ok");
            }
        }
        return count;
    }

    static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
