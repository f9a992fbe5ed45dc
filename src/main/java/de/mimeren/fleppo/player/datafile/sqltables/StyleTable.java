package de.mimeren.fleppo.player.datafile.sqltables;

import de.mimeren.tools.sqlite.Db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Tabelle, die zum Laden von Styles verwendet wird. Die Stiltabelle
 * unterscheidet sich von der Tabelle für Menüs, indem sie einen Suchmechanismus
 * für die Werte der Spalte id besitzt. Es ist wichtig, dass die Stile mit den
 * Schlüsseln von außen erreichbar sind. So kann man später per Style auf
 * Schlüssel der "exercises" zurückgreifen.
 */
public class StyleTable extends PropertyTable {

    protected Random random;

    public StyleTable(Db db, String name) {
        super(db, name);
        this.random = new Random();
    }

    /**
     * Liefert eine Liste mit allen Namen für einen Stil.
     *
     * @param id ID des Exercises.
     * @return
     */
    public List<String> getVariants(Connection connection, String id) throws SQLException {
        List<String> retval = new ArrayList<String>();
        if (!id.contains("[")) {
            String lookup_string = id + "[";
            PreparedStatement stmt = connection.prepareStatement(String.format("SELECT DISTINCT [id] FROM [%1$s] WHERE id LIKE ?", this.getName()));
            stmt.setString(1, lookup_string + "%");
            ResultSet result = stmt.executeQuery();
            while (result.next()) {
                retval.add(result.getString("id"));
            }
            result.close();
            stmt.close();
        }
        if (retval.isEmpty()) {
            retval.add(id);
        }
        return retval;
    }

    public List<String> getVariants(String id) throws SQLException {
        return getVariants(this.getDatabaseConnection(), id);
    }

    /**
     * Liest alle Eigenschaften für den angegebenen Schlüssel aus.
     *
     * @param key Schlüssel.
     * @return Liste mit Eigenschaften.
     * @throws SQLException
     */
    @Override
    public Map<String, String> getProperties(Connection connection, String key) throws SQLException {
        Map<String, String> retval = new HashMap<String, String>();
        String id = key;
        if (!id.contains("[")) {
            List<String> possibilities = this.getVariants(key);
            id = possibilities.get(this.random.nextInt(possibilities.size()));
        }
        PreparedStatement stmt = connection.prepareStatement(String.format("SELECT [key], [value] FROM [%1$s] WHERE id=?", this.getName()));
        stmt.setString(1, "*");
        fetchProperties(retval, stmt.executeQuery());

        // Basisstil vor der Variante laden
        if (id.contains("[")) {
            stmt.setString(1, id.substring(0, id.indexOf("[")));
            fetchProperties(retval, stmt.executeQuery());
        }

        stmt.setString(1, id);
        fetchProperties(retval, stmt.executeQuery());

        stmt.close();
        return retval;
    }
}
