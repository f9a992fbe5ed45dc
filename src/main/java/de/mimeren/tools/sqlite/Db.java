/*
 * Wraps one SQLite database file and its JDBC connection, plus a registry of DbTable definitions
 * keyed by name. Either open, which needs the file to exist and checks each table, or create,
 * which makes the file and creates each table, must run before getConnection returns anything but
 * null.
 */
package de.mimeren.tools.sqlite;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Db {

    private Connection connection;
    private File filename;
    final private Map<String, DbTable> tables = new HashMap<String, DbTable>();

    public File getFile() {
        return filename;
    }

    public String getFilename() {
        return filename.getAbsolutePath();
    }

    public long getLastModifiedDate() {
        // File.lastModified gives 0 when the file does not exist.
        return filename.lastModified();
    }

    public Db(String filename) throws ClassNotFoundException {
        // Loads the SQLite JDBC driver class and throws ClassNotFoundException when it is not on
        // the class path.
        Class.forName("org.sqlite.JDBC"); //SQLite JDBC driver
        this.filename = new File(filename);
    }

    public void open(DbTable[] tables) throws SQLException, IOException {
        // The file must already exist; the IOException names the file.
        if (!filename.exists()) {
            throw new IOException("Datei " + this.filename.getName() + " nicht gefunden.");
        }

        connection = DriverManager.getConnection("jdbc:sqlite:" + this.filename);
        setupTables(tables, false);
    }

    /**
     * An SQLException on close is logged, not thrown.
     */
    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(Db.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void create(DbTable[] tables) throws SQLException, IOException {
        // createNewFile does nothing if the file already exists, so the tables are then created in
        // the existing database.
        filename.createNewFile();

        connection = DriverManager.getConnection("jdbc:sqlite:" + this.filename);
        setupTables(tables, true);
    }

    /**
     * Each table is registered under its name only after its create or check succeeds. A failure
     * stops the loop and leaves the earlier tables registered, and a repeated name replaces the
     * earlier entry.
     */
    protected void setupTables(DbTable[] tables, boolean create) throws SQLException {
        try {
            for (DbTable table : tables) {
                if (create) {
                    table.create(connection);
                } else {
                    table.check(connection);
                }
                this.tables.put(table.getName(), table);
            }
        } catch (SQLException ex) {
            throw ex;
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public DbTable getTable(String name) {
        return tables.get(name);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Equality and hash use only the File, so two instances on the same path are equal. File
     * compares path strings, so a relative path and an absolute path to one file differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Db other = (Db) obj;
        if (this.filename != other.filename && (this.filename == null || !this.filename.equals(other.filename))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + (this.filename != null ? this.filename.hashCode() : 0);
        return hash;
    }
}
