/*
 * Reads an id/key/value table in which each id owns many key/value rows, and rows with id '*'
 * supply defaults for every id. The query methods build SELECTs on the table name from DbTable and
 * collect either the key/value pairs of one id into a map or matching ids into a list. Each has an
 * overload taking a Connection and one using getDatabaseConnection().
 */
package de.mimeren.fleppo.player.datafile.sqltables;

import de.mimeren.tools.sqlite.Db;
import de.mimeren.tools.sqlite.DbColumn;
import de.mimeren.tools.sqlite.DbTable;
import de.mimeren.tools.sqlite.DbTableConstraint;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Klasse, die eine Tabelle zur Verfügung stellt, aus welcher Eigenschaften für einen
 * String gelesen werden können.
 *
 */
public class PropertyTable extends DbTable {

    public PropertyTable(Db db, String name) {
        super(db, name,
                new DbColumn[]{new DbColumn("id", "VARCHAR"),
                    new DbColumn("key", "VARCHAR"),
                    new DbColumn("value", "VARCHAR")},
                new DbTableConstraint[]{new DbTableConstraint(new String[]{"id", "key"}, 1, 5)},
                null);
    }

    public static void fetchProperties(Map<String, String> map, ResultSet rs) throws SQLException {
        // Later rows replace earlier ones with the same key, so the row order of the query decides
        // which value wins.
        while (rs.next()) {
            map.put(rs.getString("key"), rs.getString("value"));
        }
    }

    /**
     * Liest alle Eigenschaften für den angegebenen Schlüssel aus.
     *
     * @return Liste mit Eigenschaften.
     * @throws SQLException
     */
    public Map<String, String> getProperties(Connection connection, String key) throws SQLException {
        Map<String, String> properties = new HashMap<String, String>();
        // ORDER BY id='*' DESC returns the '*' rows first, so the id's own rows override the
        // defaults. For example, '*' color=red and id a color=blue gives blue.
        PreparedStatement stmt = connection.prepareStatement("SELECT [key], [value] FROM [" + this.getName() + "] WHERE id=? OR id=\'*\' ORDER BY id=\'*\' DESC");
        stmt.setString(1, key);
        ResultSet rs = stmt.executeQuery();
        fetchProperties(properties, rs);
        stmt.close();
        return properties;
    }

    public Map<String, String> getProperties(String key) throws SQLException {
        return getProperties(this.getDatabaseConnection(), key);
    }

    public int countItems(Connection conn) throws SQLException {
        return count("id", true);
    }

    public int countItems() throws SQLException {
        return countItems(this.getDatabaseConnection());
    }

    public String getRandomItem(Connection conn) throws SQLException {
        Statement stmt = conn.createStatement();
        // Picks one distinct id at random and returns null when the table is empty.
        String query = "SELECT DISTINCT id AS id FROM [%1$s] ORDER BY Random() LIMIT 1";
        ResultSet result = stmt.executeQuery(String.format(query, this.getName()));
        try {
            if (!result.next()) {
                return null;
            }
            return result.getString("id");
        } finally {
            result.close();
            stmt.close();
        }
    }

    public String getRandomItem() throws SQLException {
        return getRandomItem(this.getDatabaseConnection());
    }

    /**
     * Liefert eine Liste mit allen Schlüsseln (ohne doppelte) in der Tabelle.
     *
     * @return Liste mit Schlüsseln.
     * @throws SQLException
     */
    public List<String> getItems() throws SQLException {
        return getItems(this.getDatabaseConnection());
    }

    public List<String> getItems(Connection conn) throws SQLException {
        List<String> list = new ArrayList<String>();
        Statement stmt = conn.createStatement();
        // DISTINCT is needed because an id appears once per key it owns.
        ResultSet result = stmt.executeQuery(String.format("SELECT DISTINCT [id] FROM [%1$s]", this.getName()));
        while (result.next()) {
            list.add(result.getString("id"));
        }
        result.close();
        stmt.close();
        return list;
    }

    public List<String> getItemsLike(Connection conn, String key, String value) throws SQLException {
        List<String> list = new ArrayList<String>();
        // value is bound as a LIKE pattern, so the caller supplies wildcards such as % and _.
        PreparedStatement stmt = conn.prepareStatement(String.format("SELECT DISTINCT [id] FROM [%1$s] WHERE key=? AND value LIKE ?", this.getName()));
        stmt.setString(1, key);
        stmt.setString(2, value);
        ResultSet result = stmt.executeQuery();
        while (result.next()) {
            list.add(result.getString("id"));
        }
        stmt.close();
        return list;
    }

    /**
     * Liefert eine Liste mit allen Schlüsseln (ohne doppelte) in der
     * Tabelle, deren Wert für key per LIKE zum Muster value passt.
     *
     * @param key
     * @param value
     * @return
     * @throws SQLException
     */
    public List<String> getItemsLike(String key, String value) throws SQLException {
        return getItemsLike(this.getDatabaseConnection(), key, value);
    }

    /**
     * Listet alle Schlüssel auf, die eine bestimmte Eigenschaft zu einem bestimmten Wert
     * besitzen. Die Tabelle speichert Eigenschaften und Werte in folgender Form:
     * <ul><li>ID: Hauptschlüssel</li><li>key: Eigenschaftsname</li><li>value:
     * Eigenschaftswert</li></ul> Hat man eine Tabelle, in welcher ID der
     * Vokabelname ist und key "Wortart" und value "Nomen", erhält man:
     * "table anruf ruf"
     *
     * @param key Schluessel.
     * @param value Wert.
     * @return
     * @throws SQLException
     */
    public List<String> getItems(Connection conn, String key, String value) throws SQLException {
        List<String> list = new ArrayList<String>();
        PreparedStatement stmt = conn.prepareStatement(String.format("SELECT DISTINCT [id] FROM [%1$s] WHERE key=? AND value=?", this.getName()));
        stmt.setString(1, key);
        stmt.setString(2, value);
        ResultSet result = stmt.executeQuery();
        while (result.next()) {
            list.add(result.getString("id"));
        }
        stmt.close();
        return list;
    }

    public List<String> getItems(Connection conn, String[] keys, String[] values) throws SQLException {
        List<String> list = new ArrayList<String>();
        String query_part = "";
        // Each pair except the last wraps the previous query as an IN subquery, so the first pair
        // ends up innermost. For keys {type, difficulty}, one subquery selects the ids with the
        // given type, and the outer query keeps those that also have the given difficulty.
        for (int i = 0; i < keys.length - 1; i++) {
            if (query_part.length() > 0) {
                query_part = "SELECT [id] FROM " + this.getName() + " WHERE id IN " + query_part + " AND key=? AND value=?";
            } else {
                query_part = "SELECT [id] FROM " + this.getName() + " WHERE key=? AND value=?";
            }
            query_part = "(" + query_part + ")";
        }
        // id+1 makes SQLite compare ids numerically, so for example "10" sorts after "9".
        PreparedStatement stmt = conn.prepareStatement(String.format("SELECT [id] FROM [%1$s] WHERE id IN " + query_part + " AND key=? AND value=? ORDER BY (id+1)", this.getName()));
        // Parameter in der Reihenfolge der verschachtelten Teilabfragen
        for (int i = 0; i < keys.length - 1; i++) {
            // The innermost subquery comes first in the SQL text, so pair i binds to parameters
            // 2i+1 and 2i+2.
            stmt.setString(2 * i + 1, keys[i]);
            stmt.setString(2 * i + 2, values[i]);
        }
        // The outer pair follows all subquery parameters. For three pairs, last is 4 and the final
        // key and value bind to parameters 5 and 6.
        int last = 2 * (keys.length - 1);
        stmt.setString(last + 1, keys[keys.length - 1]);
        stmt.setString(last + 2, values[values.length - 1]);
        ResultSet result = stmt.executeQuery();
        while (result.next()) {
            list.add(result.getString("id"));
        }
        stmt.close();
        return list;
    }

    public Map<String, String> getIDsToField(List<String> ids, String field) throws SQLException {
        Map<String, String> retval = new HashMap<String, String>();
        // Builds one placeholder per id; for three ids this gives "(?, ?, ?)".
        StringBuilder placeholders = new StringBuilder("(");
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                placeholders.append(", ");
            }
            placeholders.append("?");
        }
        placeholders.append(")");
        PreparedStatement stmt = getDatabaseConnection().prepareStatement("SELECT id,value FROM " + this.getName() + " WHERE key=? AND id IN " + placeholders);
        stmt.setString(1, field);
        for (int i = 0; i < ids.size(); i++) {
            // Parameter 1 holds the field name, so the ids start at index 2.
            stmt.setString(i + 2, ids.get(i));
        }
        ResultSet rs = stmt.executeQuery();
        while (rs.next()) {
            // Ids that have no row for the field are simply missing from the map.
            retval.put(rs.getString(1), rs.getString(2));
        }
        rs.close();
        stmt.close();
        return retval;
    }

    public List<String> getItems(String key, String value) throws SQLException {
        return getItems(this.getDatabaseConnection(), key, value);
    }

    public List<String> getItems(String[] keys, String[] values) throws SQLException {
        return getItems(this.getDatabaseConnection(), keys, values);
    }
}
