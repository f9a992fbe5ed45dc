package de.mimeren.fleppo.lib.io.sql;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helper class for SQLite databases
 */
public class SqliteDB {

    private SqliteDB() {
        // intentionally blank
    }

    public static Connection open(File path) throws SQLException {
        try {
            Class.forName("org.sqlite.JDBC");
            return DriverManager.getConnection("jdbc:sqlite:" + path.getCanonicalPath());
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(SqliteDB.class.getName()).log(Level.SEVERE, "No driver found for sqlite db!", ex);
        } catch (IOException ex) {
            Logger.getLogger(SqliteDB.class.getName()).log(Level.SEVERE, "Internal system failure!", ex);
        }
        return null;
    }

    /**
     * Opens an SQLite connection, same as {@link #open(File)}.
     *
     * @param path
     * @return AN SQLite connection
     * @throws SQLException
     */
    @Deprecated
    public static Connection openFLP(File path) throws SQLException {
        return open(path);
    }

    /**
     * Writes the database of the connection to a backup file.
     *
     * @param db file to write db to
     * @throws SQLException
     */
    public static void backup(Connection con, File db) throws SQLException {
        Statement st = con.createStatement();
        st.executeUpdate("backup to '" + db.getAbsolutePath() + "'");
        st.close();
    }

    /**
     * Loads a DB backup into the currently opened DB.
     *
     * @param db file to read db from
     * @throws SQLException
     */
    public static void restore(Connection con, File db) throws SQLException {
        Statement st = con.createStatement();
        st.executeUpdate("restore from '" + db.getAbsolutePath() + "'");
        st.close();
    }

    /**
     * Returns an open SQLite MEM DB in order to create a cache DB.
     *
     * @return an SQLConnection connected to a new and empty MEM DB.
     * @throws SQLException
     */
    public static Connection openCachedDB() throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite::memory:");
    }

    public static void read(Connection con, File sql) {
        try {
            read(con, new FileInputStream(sql));
        } catch (FileNotFoundException ex) {
            Logger.getLogger(SqliteDB.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void read(Connection con, InputStream sql) {
        BufferedReader in = null;
        try {
            boolean isAutoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            Statement st = con.createStatement();
            in = new BufferedReader(new InputStreamReader(sql));
            String line;
            boolean isComment = false;

            while ((line = in.readLine()) != null) {
                if (line.contains("BEGIN") || line.contains("COMMIT")) {
                    continue;
                }
                // block comments spanning several lines:
                if (isComment && line.contains("*/")) {
                    line = line.replaceAll("[^/]*[*/]", "");
                    isComment = false;
                }
                if (!isComment && line.contains("/*") && !line.contains("*/")) {
                    line = line.replaceAll("[/][*].*", "");
                    isComment = true;
                }
                if (!line.isEmpty() && !isComment) {
                    st.executeUpdate(line);
                }
            }
            st.close();
            con.commit();
            con.setAutoCommit(isAutoCommit);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(SqliteDB.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SqliteDB.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(SqliteDB.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(SqliteDB.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public static String escape(String s) {
        return s.replace("'", "''");
    }

    public static void main(String[] args) {
    }
}
