package de.mimeren.fleppo.player.materials;

import de.mimeren.fleppo.player.lang.Language;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Der Materialloader ist eine Worker-Klasse, welche Materialdateien aus dem Internet in einem Zwischenverzeichnis speichert.
 *
 */
public class MaterialLoader {

    private static final int BUFFER_SIZE = 102400;

    private static boolean workOffline = false;

    /**
     * Legt fest, ob der Loader offline arbeiten soll.
     *
     * @param offline true für den Offline-Betrieb
     */
    public static void setWorkOffline(boolean offline) {
        workOffline = offline;
    }

    /**
     * Liefert zurück, ob Downloads abgebrochen werden sollen, weil keine Verbindung besteht.
     *
     * @return true, wenn Downloads von vorn herein abgebrochen werden sollen
     */
    public static boolean isWorkOffline() {
        return workOffline;
    }

    // Allow external users to monitor this class.
    private WorkerThread work = new WorkerThread();

    /**
     * Jedes Objekt eines bestimmten Downloads darf beliebig viele Listener enthalten.
     *
     * @param listener der neue Listener
     */
    public void addProgressListener(ProgressListener listener) {
        work.listeners.add(ProgressListener.class, listener);
    }

    /**
     * Löscht einen bestimmte Listener auf diesem Objekt.
     *
     * @param listener der zu löschende Listener
     */
    public void removeListener(ProgressListener listener) {
        work.listeners.remove(ProgressListener.class, listener);
    }

    /**
     * Initialisiert das Erlangen von Materialien.
     */
    public void rumble() {
        if (!work.isAlive()) {
            work.start();
        }
    }

    /**
     * Fügt einen Download hinzu. Dieser wird auf KEINEN Fall direkt gestartet und erst durch die Funktion rumble() zur Ausführung
     * veranlasst.
     *
     * @param url the URL of the new file
     */
    public void addFile(String url) {
        Logger.getLogger(getClass().getName()).log(Level.FINEST, "Füge Datei zum Loader hinzu: {0}", url);
        work.addFile(url);
    }

    /**
     * Liefert einen lokalen Dateipfad zurück.
     *
     * @param url die URL einer Datei
     * @return der Pfad der Datei
     */
    public String getPath(String url) {
        return work.pathes.get(url);
    }

    /**
     * Breche Downloads ab.
     */
    public void abortDownload() {
        Logger.getLogger(getClass().getName()).fine("Abbruch des Downloads");
        work.interrupt();
    }

    /**
     * Gibt an, ob der Download abgeschlossen oder abgebrochen ist.
     *
     * @return true, falls keine Downloadoperation mehr läuft
     */
    public boolean isReady() {
        return work.isReady;
    }

    /**
     * Testfunktion.
     *
     * @param args Kommandozeilenargumente
     */
    public static void main(String[] args) throws InterruptedException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet("http://demo-host.example");
        try {
            InputStream in = client.execute(get).getEntity().getContent();
            int read;
            while ((read = in.read()) != -1) {
                System.out.print((char) read);
            }
        } catch (ClientProtocolException ex) {
            Logger.getLogger(MaterialLoader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(MaterialLoader.class.getName()).log(Level.SEVERE, null, ex);
        }

        String[] files = { "index.html" };
        final MaterialLoader m = new MaterialLoader();
        for (String string : files) {
            m.addFile(string);
        }
        m.addProgressListener(new ProgressAdapter() {

            @Override
            public void progressChanged(int progress, int max) {
                System.out.println("Have got " + progress + " from " + max);
            }

            @Override
            public void downloadFinished() {
                System.out.println("FINISH");
                // Destroy all created files.
                for (String file : files) {
                    new File(m.getPath(file)).deleteOnExit();
                }
            }

            @Override
            public void progressChanged(double perc) {
                System.out.println("Have got " + perc);
            }

            @Override
            public void errorOccured(Error error) {
                System.out.println("ERROR" + error);
            }
        });
        m.rumble();
        while (!m.isReady()) {
            Thread.yield();
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
        }

        System.exit(-1);
    }

    /**
     * Liefert den Textinhalt einer Datei vom Materialserver.
     *
     * @param file Pfad der Datei
     * @return Text der Datei
     */
    public static String getOnlineFile(String file) {
        BufferedInputStream result = null;
        int c;
        StringBuilder builder = new StringBuilder(5000);
        URL url = null;
        try {
            if (updateServer == null) {
                URI materialServer = MaterialHandler.getInstance().getMaterialServer();
                if (materialServer == null) {
                    Logger.getLogger(MaterialLoader.class.getName()).log(Level.WARNING, Language.get(Language.LANG_HOST_NOT_REACHABLE));
                    return builder.toString();
                }
                updateServer = materialServer.toString();
            }
            url = new URL(updateServer + file);
        } catch (MalformedURLException ex) {
            Logger.getLogger(MaterialLoader.class.getName()).log(Level.WARNING, Language.get(Language.LANG_URL_SYNTAX_FAILURE), ex);
        }
        InputStream stream = null;
        try {
            stream = url.openStream();
        } catch (IOException ex) {
            Logger.getLogger(MaterialLoader.class.getName()).log(Level.WARNING, Language.get(Language.LANG_HOST_NOT_REACHABLE), ex);
        }
        result = new BufferedInputStream(stream);
        try {
            while ((c = result.read()) > -1) {
                builder.append((char) c);
            }
        } catch (IOException ex) {
            Logger.getLogger(MaterialLoader.class.getName()).log(Level.WARNING, Language.get(Language.LANG_ERROR_READING_STREAM), ex);
        } finally {
            try {
                if (result != null) {
                    result.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(MaterialLoader.class.getName()).log(Level.WARNING, Language.get(Language.LANG_ERROR_CLOSING_FILES), ex);
            }
        }
        return builder.toString();
    }

    private static String updateServer = null;

    /**
     * Erhält eine Datei und speichert sie im Dateisystem. Wirft Exceptions zum Auslesen des Fehlertyps.
     *
     * @param url Ort der Datei
     * @param filename Speicherort für Datei
     * @return Speicherort der Datei
     * @throws HostNotFoundExeption Server nicht erreichbar
     * @throws FileSystemException Dateisystemfehler
     */
    public static String downloadFile(String url, String filename) throws HostNotFoundExeption, FileSystemException {
        BufferedInputStream inStream = null;
        FileOutputStream outStream = null;
        URL address = null;
        String charset = "ISO-8859-1";
        try {
            URI server = MaterialHandler.getInstance().getMaterialServer();
            if (server == null) {
                throw new HostNotFoundExeption();
            }
            try {
                URLConnection connection = server.toURL().openConnection();
                try {
                    String contentType = connection.getContentType();
                    if (contentType == null || !contentType.toUpperCase().contains("ISO-8859-1")) {
                        charset = "UTF-8";
                    }
                } finally {
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
            } catch (IOException ex) {
            }
            address = new URL(server.toURL(), URLEncoder.encode(url.replace('\\', '/'), charset).replace("%2F", "/"));
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(MaterialLoader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (MalformedURLException ex) {
            Logger.getLogger(MaterialLoader.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Prepare file
        String outputPath = filename;
        new File(outputPath).getParentFile().mkdirs();

        InputStream stream = null;
        try {
            stream = address.openStream();
        } catch (IOException ex) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
            throw new HostNotFoundExeption();
        }

        try {
            inStream = new BufferedInputStream(stream);
            outStream = new FileOutputStream(outputPath);

            byte[] buffer = new byte[MaterialLoader.BUFFER_SIZE];
            int content;
            while ((content = inStream.read(buffer)) > -1) {
                outStream.write(buffer, 0, content);
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(MaterialLoader.class.getName()).log(Level.WARNING, Language.get(Language.LANG_FILE_NOT_FOUND), ex);
            throw new FileSystemException();
        } catch (IOException ex) {
            Logger.getLogger(MaterialLoader.class.getName()).log(Level.WARNING, Language.get(Language.LANG_ERROR_WRITING_FILE), ex);
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
            }
            new File(filename).delete();
            throw new FileSystemException();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(MaterialLoader.class.getName()).log(Level.WARNING, Language.get(Language.LANG_ERROR_CLOSING_FILES), ex);
            }
        }
        return outputPath;
    }
}
