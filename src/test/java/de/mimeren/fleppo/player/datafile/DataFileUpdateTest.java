/*
 * Applies the update scripts for old data files directly. A DatabaseUpdater is built on a
 * generated old file, and its private executeUpdateFromFile is then called by reflection on the
 * updater's own connection, which passes around its hash check. A version 1 file gets both scripts
 * in sequence and a version 2 file only the last, and chosen values are then read back.
 */
package de.mimeren.fleppo.player.datafile;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The update scripts of old data files (version 1 and 2, made from stubs/data), run by the
 * updater behind its hash check, which no sample file passes (OldDataFileCheckTest).
 */
public class DataFileUpdateTest {

    /**
     * Scripts run in the order given, each on the same connection, so a later script sees what the
     * earlier ones changed; the connection is handed to the caller to close.
     */
    static Connection updated(String sql, String... scripts) throws Exception {
        File file = dataFile(sql, sql.replace(".sql", ".flp"));
        DatabaseUpdater updater = new DatabaseUpdater(file, DataFile.getDatafileVersion(file));
        // Looked up by name and parameter types, so renaming the method or changing its signature
        // breaks this test before any script runs.
        Method run = DatabaseUpdater.class.getDeclaredMethod("executeUpdateFromFile", String.class, Connection.class);
        run.setAccessible(true);
        Connection db = get(updater, "db");
        for (String script : scripts) {
            run.invoke(updater, "resources/" + script, db);
        }
        return db;
    }

    /**
     * Returns the first column of the first row, or null when there is no row; a count(*) query
     * always yields one row, so it gives "0" on an empty table.
     */
    static String value(Connection db, String query) throws Exception {
        try (ResultSet rs = db.createStatement().executeQuery(query)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void scriptsBringOldFilesToTheTablesAndKeysOfVersionThree() throws Exception {
        Connection v1 = updated("old-v1.sql", "Old1toVersion2.sql", "2toVersion3.sql");
        // The uid of exercise 23 differs by origin: "Fleppo Home I 23" after both scripts on a
        // version 1 file, and "WritePicture-1" for version 2.
        assertEquals("Fleppo Home I 23", value(v1, "SELECT value FROM exercises WHERE id='23' AND key='uid'"));
        assertEquals("snd/feedback/fast.ogg", value(v1, "SELECT value FROM exercisestyles WHERE id='WritePicture' AND key='audioFlat[0]'"));
        assertEquals("0", value(v1, "SELECT count(*) FROM menus"));
        v1.close();

        Connection v2 = updated("old-v2.sql", "2toVersion3.sql");
        assertEquals("WritePicture-1", value(v2, "SELECT value FROM exercises WHERE id='23' AND key='uid'"));
        assertEquals("0", value(v2, "SELECT count(*) FROM menustyles"));
        v2.close();
    }
}
