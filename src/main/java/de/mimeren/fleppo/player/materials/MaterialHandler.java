/*
 * Keeps one shared instance that knows where materials live, both in local directories and on
 * online servers. The constructor builds an ordered list of local directories and checks a pair of
 * referrer URLs, putting any reachable ones into a queue. It also prepares a loader thread, which
 * getInstance starts. That thread takes the first reachable referrer, parses it with FleppoXML,
 * and replaces the material and binary server sets for the running application version. Methods
 * that need servers join that thread first, so they block until it has finished. find searches the
 * directories from first to last, while create tries them from last to first.
 */
package de.mimeren.fleppo.player.materials;

import de.mimeren.fleppo.lib.installation.InstallDirectory;
import de.mimeren.fleppo.lib.io.FlashDrive;
import de.mimeren.fleppo.lib.net.ConnectivityChecker;
import de.mimeren.fleppo.lib.os.PlatformUtilities;
import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.tools.os.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class helps to load materials from many locations.
 */
public class MaterialHandler {

    /**
     * Set lazily in the synchronized getInstance and never reset.
     */
    private static MaterialHandler instance = null;
    /**
     * Upper bound on the wait for the first reachable referrer. After it runs out, no servers are
     * loaded.
     */
    private static final int REFERRER_TIMEOUT_SECONDS = 10;
    /**
     * Filled by the connectivity observer with reachable referrer URLs and drained by the loader
     * thread, which takes only the head.
     */
    private LinkedBlockingQueue<URL> onlineReferrers = new LinkedBlockingQueue<>();
    private Thread onlineReferrerLoader;
    /**
     * Search order matters: find returns the first match, and create prefers the last entry.
     */
    private List<String> directories;
    /**
     * Replaced as a whole by the loader thread. Readers join that thread first, so they see its
     * final value.
     */
    private Set<URI> materialServers = new HashSet<>();
    private Set<URI> binaryServers = new HashSet<>();
    /**
     * Non-null only if a class named demo.Demo can be loaded. Its resources then replace the
     * directory search in find.
     */
    private Class demoLoader = null;

    /**
     * Liefert eine Liste aller bekannten Binaryserver.
     *
     * @return Eine Menge aller Binaryserver.
     */
    public Set<URI> getBinaryServers() {
        // Waits for the loader thread to finish. An interrupt during the wait is swallowed, and
        // the set current at that moment is returned.
        try {
            onlineReferrerLoader.join();
        } catch (InterruptedException ex) {
        }
        return binaryServers;
    }

    /**
     * Liefert den URI eines erreichbaren Servers zurück oder null, falls kein Server gefunden wurde.
     *
     * @return URI oder null
     */
    public URI getMaterialServer() {
        try {
            // After the join, the loader's writes are visible here. If the wait is interrupted,
            // the interrupt flag is restored and the current set is used anyway.
            onlineReferrerLoader.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        // The set is a HashSet, so the order of the probes is unspecified. Each unreachable entry
        // costs up to the connect timeout of isConnected.
        for (URI uri : materialServers) {
            if (uri != null && isConnected(uri.toString())) {
                return uri;
            }
        }
        return null;
    }

    /**
     * Prüft, ob eine angegebene Adresse erreichbar ist.
     *
     * @param address Ziel
     * @return true bei Erfolg
     */
    public static boolean isConnected(String address) {
        if (address == null) {
            return false;
        }
        try {
            URLConnection connection = new URL(address).openConnection();
            connection.setConnectTimeout(2000);
            // Only the connection is opened, with a 2000 ms connect timeout. No response is read,
            // so an HTTP error status still counts as reachable.
            connection.connect();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Liefert alle verwendeten Verzeichnisse, in denen nach Materialien gesucht wird.
     *
     * @return Alle verwendeten Verzeichnisse
     */
    public final String[] getDirectories() {
        // Returns a copy as an array, so callers cannot reorder the internal list.
        return directories.toArray(new String[directories.size()]);
    }

    /**
     * Initialisiert den MaterialHandler, liest alle nutzbaren Verzeichnisse und sorgt dafür, dass spätere Abfragen zügig durchgeführt werden.
     */
    protected MaterialHandler() {
        // Stays empty if a URL is malformed. Then no referrer is queued, and the loader gives up
        // after its timeout.
        URL[] REFERRER_SERVER = {};
        try {
            REFERRER_SERVER = new URL[] { new URL("http://primary-referrer.example/fleppo-referrer.xml"),
                    new URL("http://www.secondary-referrer.example/fleppo-referrer.xml") };
        } catch (MalformedURLException ex) {
            Logger.getLogger(MaterialHandler.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Reachable referrers go into the queue, and failed ones are only logged. The loader uses
        // whichever arrives first.
        ConnectivityChecker.checkServers(Arrays.asList(REFERRER_SERVER), new ConnectivityChecker.ConnectivityObserver() {
            @Override
            public void connectionEstablished(URL host) {
                onlineReferrers.add(host);
            }

            @Override
            public void connectionFailed(URL host) {
                Logger.getLogger(MaterialHandler.class.getName()).log(Level.INFO, "Referrer-Server nicht erreichbar: {0}", host);
            }
        });

        // Lade die benötigten XML-Dateien
        onlineReferrerLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns without touching the server sets when no referrer arrives within 10
                // seconds or the wait is interrupted, leaving both sets empty.
                URL referrer;
                try {
                    // When no referrer answers in time, there are no material servers.
                    referrer = onlineReferrers.poll(REFERRER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    if (referrer == null) {
                        Logger.getLogger(MaterialHandler.class.getName()).log(Level.INFO, "Kein Referrer-Server erreichbar.");
                        return;
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(MaterialHandler.class.getName()).log(Level.WARNING, "Verbindung zu den Materialservern konnte nicht hergestellt werden!", ex);
                    return;
                }
                Logger.getLogger(MaterialHandler.class.getName()).log(Level.INFO, "Nutze Referrer: {0}", referrer.toExternalForm());
                try {
                    // If the referrer yields no servers, the exception is logged and the fields
                    // keep their earlier values, initially empty HashSets. Both sets are looked up
                    // with the same application version string.
                    FleppoXML parser = new FleppoXML(referrer);
                    materialServers = parser.getMaterialServers(FleppoPlayerApp.getApplication().getFleppoVersion());
                    binaryServers = parser.getBinaryServers(FleppoPlayerApp.getApplication().getFleppoVersion());
                } catch (FleppoXML.NoServersFoundException ex) {
                    Logger.getLogger(MaterialHandler.class.getName()).log(Level.INFO, "XML-Update: Keine Server gefunden.", ex);
                } finally {
                    // Guarantees the fields are never null for later readers.
                    if (materialServers == null) {
                        materialServers = Collections.EMPTY_SET;
                    }
                    if (binaryServers == null) {
                        binaryServers = Collections.EMPTY_SET;
                    }
                }
                Logger.getLogger(MaterialHandler.class.getName()).log(Level.INFO, "Nutze Materialserver: {0}", materialServers.toString());
                Logger.getLogger(MaterialHandler.class.getName()).log(Level.INFO, "Nutze Updateserver: {0}", binaryServers.toString());
            }
        });
        onlineReferrerLoader.setName("MaterialHandler - XML Referrer");

        // Lade Daten für lokale Referrer
        directories = new ArrayList<>();
        // Each location is added in its own try block, so a failure in one only drops that
        // directory. The paths are absolute, and the contains checks keep duplicates out of the
        // list.
        try {
            File user = new File(FileUtils.getInstance().getApplicationDataPath(), "material");
            if (user != null && user.getAbsolutePath() != null) {
                directories.add(user.getAbsolutePath()); // AppData
            }
        } catch (Exception ex) {
            Logger.getLogger(MaterialHandler.class.getName()).log(Level.INFO, "Material-Ordner nicht verfügbar: APPDATA", ex);
        }

        try {
            String globalPath = new File(FileUtils.getInstance().getCommonApplicationDataPath(), "material").getAbsolutePath();
            if (!directories.contains(globalPath)) {
                directories.add(globalPath); // CommonApplicationData
            }
        } catch (Exception ex) {
            Logger.getLogger(MaterialHandler.class.getName()).log(Level.INFO, "Material-Ordner nicht verfügbar: COMMONAPPDATA", ex);
        }

        // The three Mac paths are added without a duplicate check.
        if (PlatformUtilities.isMacintosh()) {
            // Fix für Mac-Nutzer
            directories.add("/Library/Fleppo Home/material");
            directories.add("/Library/Fleppo Home II/material");
            directories.add("/Library/Fleppo Home 2/material");
        }

        try {
            // Comes after the per-user, shared and Mac directories, so on a non-mobile setup it is
            // normally the last entry. That makes it the first directory create tries.
            String installPath = new File(FileUtils.getApplicationPath(), "material").getAbsolutePath();
            if (!directories.contains(installPath)) {
                directories.add(installPath);
            }
        } catch (Exception ex) {
            Logger.getLogger(MaterialHandler.class.getName()).log(Level.INFO, "Material-Ordner nicht verfügbar: INSTALLDIR);", ex);
        }

        // On mobile installs, each partition or flash drive whose material folder already exists
        // is appended, in the order the listings return.
        if (FleppoPlayerApp.getApplication().isMobile()) {
            // Lese Partitionen aus
            for (File part : InstallDirectory.list()) {
                File f = new File(part, "material");
                if (f.exists()) {
                    directories.add(f.getAbsolutePath());
                }
            }
            for (File part : FlashDrive.listMostLikely()) {
                File f = new File(part, "Fleppo/material");
                if (f.exists()) {
                    directories.add(f.getAbsolutePath());
                }
            }
        }
        for (String string : directories) {
            Logger.getLogger(MaterialHandler.class.getName()).log(Level.FINEST, "Material: {0}", string);
        }
    }

    /**
     * Liefert eine gemeinsame Instanz des MaterialHandlers, welcher sich um das Laden von Materialen kümmert.
     *
     * @return Eine gemeinsame Instanz
     */
    public static synchronized MaterialHandler getInstance() {
        if (instance == null) {
            FileUtils.getInstance();
            instance = new MaterialHandler();
            // Für Demo-Version
            try {
                // Looked up after construction but before the loader starts. A missing class
                // leaves demoLoader null.
                instance.demoLoader = Class.forName("demo.Demo");
            } catch (ClassNotFoundException ex) {
            }
            // Started only once, for the first instance, which is why later joins in the getters
            // always end.
            instance.onlineReferrerLoader.start();
        }
        return instance;
    }

    /**
     * Sucht eine Materialdatei in allen bekannten Verzeichnissen.
     *
     * @param path Ort der Datei
     * @return die gefundene Datei oder null
     */
    public File find(String path) {
        // Null or empty paths give null without searching.
        if (path == null || path.length() == 0) {
            return null;
        }

        // Für Demo-Version
        if (demoLoader != null && demoLoader.getResource("demo.flp") != null) {
            // Once the demo marker resource is present, lookups use class resources only and never
            // the directories. A resource that is not a plain file URI makes the File constructor
            // throw, which leads to null.
            URL resource = demoLoader.getResource(path);
            if (resource == null) {
                return null;
            }
            try {
                return new File(resource.toURI());
            } catch (URISyntaxException | IllegalArgumentException ex) {
                return null;
            }
        }

        File result = null;
        // For example, with directories [A, B], find returns A/path if it is readable and
        // non-empty, and otherwise tries B/path.
        for (String string : directories) {
            result = new File(string, path);
            if (result.canRead()) {
                // Check if file has been downloaded completely,
                // because it may be zero in length!
                if (result.length() == 0) {
                    // An empty file counts as an incomplete download. It is deleted and the search
                    // continues in the next directory.
                    result.delete();
                    continue;
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Erzeugt das benötigte Verzeichnis, um ein Dokument anzulegen und liefert eine Datei zurück.
     * Die Verzeichnisse werden vom letzten zum ersten durchprobiert.
     *
     * @param path Ort der Datei
     * @return Eine entsprechende Datei wenn erfolgreich, sonst null
     */
    public File create(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        String string;
        // For example, with [A, B, C], C/path is tried first. If it already exists, createNewFile
        // returns false, and B is tried next.
        for (int index = directories.size() - 1; index >= 0; index--) {
            string = directories.get(index);
            try {
                File result = new File(string, path);
                result.getParentFile().mkdirs();
                // Only a file newly created here is returned. An IOException or
                // NullPointerException in one directory moves on to the next.
                if (result.createNewFile()) {
                    // Read and write access are set for the owner only.
                    result.setWritable(true, true);
                    result.setReadable(true, true);
                    return result;
                }
            } catch (IOException | NullPointerException ex) {
            }
        }
        Logger.getLogger(MaterialHandler.class.getName()).log(Level.INFO, "Material konnte nicht gespeichert werden: {0}", path);
        return null;
    }
}
