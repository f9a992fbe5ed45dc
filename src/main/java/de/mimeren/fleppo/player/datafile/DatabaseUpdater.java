/*
 * Migrates a data file up to version 3 by working on a temporary copy. The constructor copies the
 * file and opens an SQLite connection to the copy. update() then checks a stored MD5 checksum,
 * runs version-specific SQL scripts from class resources, adds two indexes, rewrites the checksum
 * and copies the copy back over the original. The original is overwritten only when update()
 * reaches its end and closing the connection succeeds. Every return after the null check closes
 * the shared connection first, so update() can run only once per instance.
 */
package de.mimeren.fleppo.player.datafile;

import de.mimeren.fleppo.lib.io.FileUsage;
import de.mimeren.fleppo.player.lang.Language;
import de.mimeren.tools.Crypto;
import de.mimeren.tools.os.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diese Klasse führt die Updates an der Datenbank durch.
 */
public class DatabaseUpdater {

    /**
     * Datenbankverbindung.
     */
    private Connection db = null;
    /**
     * Datei, die geupdated wird.
     */
    private File file = null;
    /**
     * Temporäre Datei, die geändert wird.
     */
    private File tempFile = null;

    /**
     * Version, aus der geupdated wird.
     */
    private int fromVersion = Integer.MAX_VALUE;

    /**
     *
     * @param dataFile zu veränderndes Datenbankfile
     * @param version die Version aus der geupdated wird.
     */
    public DatabaseUpdater(File dataFile, int version) {
        this.file = dataFile;
        // When no temporary file can be created, a fixed file in the application data directory is
        // used instead, and deleteOnExit marks whichever file was chosen.
        try {
            this.tempFile = File.createTempFile("fleppoUpdate", ".flp");
        } catch (IOException ex) {
            this.tempFile = new File(FileUtils.getInstance().getApplicationDataPath(), "tempupdate.flp");
        }
        this.tempFile.deleteOnExit();
        this.fromVersion = version;
        Logger.getLogger(DatabaseUpdater.class.getName()).log(Level.FINEST, "Temporäre FLP: {0}", this.tempFile.getAbsolutePath());
        // The copy is made before init(), so the connection opens on the copy and the original
        // stays untouched until update() copies the result back.
        FileUsage.copyFile(file, tempFile);
        // If init() fails, db stays null and update() returns false at once.
        init();
    }

    /**
     * Initialisiert die Datenbankverbindung.
     */
    private void init() {
        try {
            // Loading the driver class registers the SQLite JDBC driver with DriverManager before
            // the URL is resolved.
            Class.forName("org.sqlite.JDBC");
            this.db = DriverManager.getConnection("jdbc:sqlite:" + tempFile.getAbsolutePath());
        } catch (Exception e) {
            Logger.getLogger(DatabaseUpdater.class.getName()).log(Level.SEVERE, "Datenbankverbindung konnte nicht hergestellt werden", e);
        }
    }

    /**
     * Schließt die Datenbankverbindung und meldet einen Fehlschlag.
     *
     * @return immer false
     */
    private boolean closeAndFail() {
        // Callers reach this only after update() has checked that db is not null.
        try {
            db.close();
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseUpdater.class.getName()).log(Level.INFO, "Fehler beim Schließen der Datenbank", ex);
        }
        return false;
    }

    /**
     * Aktualisiert die Datenbank, gemaess der angegebenen Version fromVersion
     * im Konstruktor.
     *
     * @return ob das Update erfolgreich war.
     */
    public boolean update() {
        if (this.db == null || this.file == null) {
            return false;
        }
        // Versions above 3 are refused. Version 3 passes, matches no case in the switch below, and
        // still gets the indexes and a freshly written checksum.
        if (fromVersion > 3) {
            return closeAndFail();
        }
        // Kept outside the try because the checksum rewrite later stores this value back as
        // license_owner. It stays empty if reading the meta row fails.
        String name = "";
        /**
         * Check Hash Sum first!
         */
        try {
            Statement stmt = db.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT value FROM meta WHERE key = 'hash_sum'");
            rs.next();
            String old_hash = rs.getString(1);
            rs.close();
            rs = stmt.executeQuery("SELECT value FROM meta WHERE key = 'license_owner'");
            rs.next();
            name = rs.getString(1);
            rs.close();
            rs = stmt.executeQuery("SELECT value FROM exercises;");
            int i = 0;
            MessageDigest md5 = null;
            md5 = MessageDigest.getInstance("md5");
            Charset cs = Charset.forName("UTF-8");
            md5.update("Example Vendor Ltd".getBytes(cs));
            // All exercise values are collected and the result set and statement closed before any
            // hashing. The values are hashed in the order SQLite returns them, since the query has
            // no ORDER BY.
            List<String> values = new LinkedList<String>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            rs.close();
            stmt.close();
            for (String val : values) {
                md5.update(val.getBytes(cs));
            }

            // Ohne Lizenznehmer wird nur das Präfix gehasht
            int length = name.length();
            if (length == 0) {
                md5.reset();
                md5.update("Example Vendor Ltd".getBytes(cs));
            }
            for (i = 0; i < length; i++) {
                md5.update(name.getBytes(cs));
            }
            byte[] digest = md5.digest();
            String hash = Crypto.convertHash(digest);
            // A mismatch ends the whole JVM with status -1 instead of returning false, so the
            // original file is never overwritten. An SQLException or missing MD5 above is only
            // logged, and the update goes on.
            if (!hash.equals(old_hash)) {
                Logger.getAnonymousLogger().severe(Language.get(Language.LANG_CORRUPTED_DATABASE));
                System.exit(-1);
            }
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseUpdater.class.getName()).log(Level.SEVERE, Language.get(Language.LANG_SQL_ERROR_READING_HASH), ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(DatabaseUpdater.class.getName()).log(Level.SEVERE, Language.get(Language.LANG_MD5_NOT_SUPPORTED), ex);
        }
        // Case 1 has no break, so a version-1 file runs the 1→2 steps and then falls through into
        // the 2→3 steps.
        switch (fromVersion) {
            case 1:
                String script = "";
                try {
                    Statement stmt = db.createStatement();
                    // The script is chosen by row count: exactly one WritePicture row with key
                    // audioFlat[0] selects the New script; zero or several select the Old one.
                    ResultSet rs = stmt.executeQuery("SELECT COUNT(value) FROM exercisestyles WHERE id='WritePicture' AND key='audioFlat[0]'");
                    rs.next();
                    if (rs.getInt(1) == 1) {
                        script = "resources/New1toVersion2.sql";
                    } else {
                        script = "resources/Old1toVersion2.sql";
                    }
                } catch (SQLException ex) {
                    return closeAndFail();
                }
                try {
                    executeUpdateFromFile(script, db);
                } catch (SQLException ex) {
                    return closeAndFail();
                } catch (IOException ex) {
                    return closeAndFail();
                }
                try {
                    Statement stmt = db.createStatement();
                    // The intermediate version is written only to the temporary copy, which is not
                    // copied back if the 2→3 steps fail.
                    stmt.execute("UPDATE meta SET value='2' WHERE key='version'");
                } catch (SQLException ex) {
                    return closeAndFail();
                }
            case 2:
                try {
                    executeUpdateFromFile("resources/2toVersion3.sql", db);
                } catch (SQLException ex) {
                    Logger.getLogger(DatabaseUpdater.class.getName()).log(Level.INFO, "Error during update.", ex);
                    return closeAndFail();
                } catch (IOException ex) {
                    Logger.getLogger(DatabaseUpdater.class.getName()).log(Level.INFO, "Error during update.", ex);
                    return closeAndFail();
                }
                try {
                    Statement stmt = db.createStatement();
                    stmt.execute("UPDATE meta SET value='3' WHERE key='version'");
                    stmt.execute("INSERT INTO meta VALUES ('description', 'Fleppo Home I')");
                } catch (SQLException ex) {
                    return closeAndFail();
                }
        }
        // IF NOT EXISTS lets this run on files that already have the indexes; a failure is only
        // logged and does not stop the update.
        String descrIndex = "CREATE INDEX IF NOT EXISTS exerciseKey ON exercises ('key');";
        String menuIndex = "CREATE INDEX IF NOT EXISTS exerciseID ON exercises ('id');";
        try {
            Statement stmt = db.createStatement();
            stmt.executeUpdate(descrIndex);
            stmt.executeUpdate(menuIndex);
            stmt.close();
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseUpdater.class.getName()).log(Level.INFO, "Fehler beim Erzeugen der Indexe", ex);
        }

        // The checksum is recomputed because the scripts may have changed exercise values. It
        // covers the prefix, all current values, and the owner name repeated once per character,
        // and is stored with the owner read earlier.
        try {
            Statement stmt = db.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT value FROM exercises");
            MessageDigest md5;
            md5 = MessageDigest.getInstance("md5");
            md5.reset();
            Charset cs = Charset.forName("UTF-8");
            md5.update("Example Vendor Ltd".getBytes(cs));
            List<String> values = new LinkedList<String>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            for (String val : values) {
                md5.update(val.getBytes(cs));
            }
            for (int i = 0; i < name.length(); i++) {
                md5.update(name.getBytes(cs));
            }
            byte[] digest = md5.digest();
            PreparedStatement owner = db.prepareStatement("UPDATE meta SET value=? WHERE key='license_owner'");
            owner.setString(1, name);
            String hash = "UPDATE meta SET value='" + Crypto.convertHash(digest) + "' WHERE key='hash_sum'";
            owner.executeUpdate();
            owner.close();
            stmt.executeUpdate(hash);
            stmt.close();
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseUpdater.class.getName()).log(Level.SEVERE, "Fehler beim Updaten und Schreiben", ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(DatabaseUpdater.class.getName()).log(Level.SEVERE, Language.get(Language.LANG_MD5_NOT_SUPPORTED), ex);
        }
        // Only a successful close leads to the copy-back. Errors in the index and checksum steps
        // above do not prevent it.
        try {
            db.close();
        } catch (SQLException ex) {
            return false;
        }
        FileUsage.copyFile(tempFile, file);
        return true;
    }

    /**
     * Führt ein SQL Update aus der angegebenen Datei aus.
     *
     * @param path Pfad zur Datei
     * @param con die zu verändernde Datenbank
     * @throws SQLException
     * @throws IOException
     */
    private void executeUpdateFromFile(String path, Connection con) throws SQLException, IOException {
        // The relative path resolves against this class's package. All lines are read and the
        // reader closed before any SQL runs, and each line is executed as one complete statement.
        BufferedReader br = new BufferedReader(new InputStreamReader(DatabaseUpdater.class.getResourceAsStream(path), Charset.forName("UTF-8")), 200000);
        String tempS = null;
        Queue<String> queries = new LinkedList<String>();

        try {
            while ((tempS = br.readLine()) != null) {
                queries.add(tempS);
            }
        } finally {
            br.close();
        }
        Statement stmt = con.createStatement();
        try {
            while (!queries.isEmpty()) {
                // Lines run in file order. The first failing line throws, while the lines before
                // it have already been executed on the temporary copy.
                stmt.executeUpdate(queries.poll());
            }
        } finally {
            stmt.close();
        }
    }
}
