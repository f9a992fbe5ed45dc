/*
 * Opens a .flp file as an SQLite database through the Db base class, registers its five tables by
 * name and checks identification and version before anything else uses it. The typed getters fetch
 * tables back by those names. Two PropertiesStorage objects pair the menu and exercise tables with
 * their style tables. getDatafileVersion reads only the version over a separate JDBC connection
 * and returns -1 instead of throwing, so a file can be tested without constructing a DataFile.
 */
package de.mimeren.fleppo.player.datafile;

import de.mimeren.fleppo.player.datafile.sqltables.ExerciseTable;
import de.mimeren.fleppo.player.datafile.sqltables.MenuTable;
import de.mimeren.fleppo.player.datafile.sqltables.MetaTable;
import de.mimeren.fleppo.player.datafile.sqltables.StyleTable;
import de.mimeren.tools.sqlite.Db;
import de.mimeren.tools.sqlite.DbTable;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Repräsentiert eine .flp-Datei.
 */
public class DataFile extends Db {

    /**
     * These names are both the SQL table names handed to the table objects and the lookup keys for
     * getTable; each getter casts by key, so a name must stay tied to the table type registered
     * under it in the constructor.
     */
    private static final String TABLENAME_META = "meta";
    private static final String TABLENAME_MENUS = "menus";
    private static final String TABLENAME_MENUSTYLES = "menustyles";
    private static final String TABLENAME_EXERCISES = "exercises";
    private static final String TABLENAME_EXERCISESTYLES = "exercisestyles";
    private PropertiesStorage menuStorage;
    private PropertiesStorage exerciseStorage;

    public DataFile(String filename) throws ClassNotFoundException, SQLException, Exception {
        super(filename);

        open(new DbTable[]{
                    new MetaTable(this, TABLENAME_META),
                    new MenuTable(this, TABLENAME_MENUS),
                    new StyleTable(this, TABLENAME_MENUSTYLES),
                    new ExerciseTable(this, TABLENAME_EXERCISES),
                    new StyleTable(this, TABLENAME_EXERCISESTYLES)
                });

        // On a failed check the connection is closed before the exception is rethrown, so an
        // invalid or outdated file is not left open; the storages are built only after the file
        // has passed.
        try {
            check();
        } catch (Exception e) {
            getConnection().close();
            throw e;
        }

        menuStorage = new PropertiesStorage(getMenuTable(), getMenuStyles());
        exerciseStorage = new PropertiesStorage(getExerciseTable(), getExerciseStyles());
    }

    /**
     * Identification is tested first, so a foreign file gives a plain Exception, while a real data
     * file of an unsupported version gives a WrongVersionException carrying the version found in
     * the meta table.
     */
    public final void check() throws SQLException, WrongVersionException, Exception {
        if (!getMeta().checkIdentification()) {
            throw new Exception("Keine gültige Datendatei.");
        }
        if (!getMeta().checkVersion()) {
            throw new WrongVersionException("Bitte aktualisieren Sie Fleppo auf die neueste Version.", getMeta().getVersion());
        }
    }

    public MetaTable getMeta() {
        return (MetaTable) getTable(TABLENAME_META);
    }

    public final MenuTable getMenuTable() {
        return (MenuTable) getTable(TABLENAME_MENUS);
    }

    public final StyleTable getMenuStyles() {
        return (StyleTable) getTable(TABLENAME_MENUSTYLES);
    }

    public final ExerciseTable getExerciseTable() {
        return (ExerciseTable) getTable(TABLENAME_EXERCISES);
    }

    public final StyleTable getExerciseStyles() {
        return (StyleTable) getTable(TABLENAME_EXERCISESTYLES);
    }

    public PropertiesStorage getExercises() {
        return exerciseStorage;
    }

    public PropertiesStorage getMenus() {
        return menuStorage;
    }

    /**
     * Returns -1 when the driver cannot be loaded, the connection fails or the query throws, for
     * example because the file has no meta table; once opened, the connection is closed in every
     * case.
     */
    public static int getDatafileVersion(File file) {
        int version = -1;
        Connection c = null;
        try {
            Class.forName("org.sqlite.JDBC");
            c = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        } catch (Exception e) {
            Logger.getLogger(DataFile.class.getName()).log(Level.INFO, "Zugriffsfehler beim Zugriff auf: {0} (Datei korrupt/gesperrt?)", file.getAbsolutePath());
            Logger.getLogger(DataFile.class.getName()).log(Level.INFO, "Message: ", e);
            return -1;
        }

        try {
            Statement stmt = c.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT value FROM meta WHERE key='version'");
            rs.next();
            int value = rs.getInt(1);
            rs.close();
            return value;
        } catch (SQLException e) {
            Logger.getLogger(DataFile.class.getName()).log(Level.INFO, "File: {0} ist keine FLP-Datei.", file.getAbsolutePath());
            Logger.getLogger(DataFile.class.getName()).log(Level.INFO, "Message: ", e);
            return version;
        } finally {
            try {
                c.close();
            } catch (SQLException e2) {
            }
        }
    }

    @Override
    public String toString() {
        return getFilename();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DataFile other = (DataFile) obj;
        // Two instances count as equal when their hash codes match, and those come from the Db
        // superclass.
        return this.hashCode() == other.hashCode();
    }

    /**
     * Carries the version number read from the file, so callers can report which version was
     * found.
     */
    public static class WrongVersionException extends Exception {

        private int version;

        public WrongVersionException(String message, int version) {
            super(message);
            this.version = version;
        }

        public int getVersion() {
            return version;
        }
    }
}
