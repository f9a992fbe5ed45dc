/*
 * Loads the key/value rows of the elements table into a map on first use and keeps it in a field
 * for later calls. On an SQL error the rows read so far are returned without being cached, so the
 * next call queries again.
 */
package de.mimeren.fleppo.player.datafile.sqltables;

import de.mimeren.tools.sqlite.Db;
import de.mimeren.tools.sqlite.KeyValueDbTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tabelle zum Laden der Elemente.
 *
 * In dieser Tabelle liegen die Grafiken und Klänge, auf die
 * die Übungen Bezug nehmen.
 *
 * @deprecated Diese Klasse sollte nicht mehr verwendet werden.
 */
@Deprecated
public class ElementsTable extends KeyValueDbTable {

    private Map<String, String> resources;

    public ElementsTable(Db db, String name) {
        super(db, name);
    }

    public Map<String, String> getResources() {
        if (this.resources == null) {
            Map<String, String> resources = new HashMap<String, String>();
            try {
                Connection connection = getDatabaseConnection();
                // The query uses the fixed table name elements rather than the name given to the
                // constructor.
                try (Statement stmt = connection.createStatement();
                        ResultSet rs = stmt.executeQuery("SELECT * FROM elements")) {
                    while (rs.next()) {
                        resources.put(rs.getString("key"), rs.getString("value"));
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(ElementsTable.class.getName()).log(Level.SEVERE, null, ex);
                return resources;
            }
            this.resources = resources;
        }
        return this.resources;
    }
}
