package de.mimeren.fleppo.player.datafile.sqltables;

import de.mimeren.tools.sqlite.Db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tabelle, die Daten für Übungen enthält.
 *
 */
public class ExerciseTable extends PropertyTable {

    private boolean enableTable = false;
    private int calledBefore = 0;

    public ExerciseTable(Db db, String name) {
        super(db, name);
    }

    /**
     * Schaltet die Übungen frei.
     *
     */
    public void enable() {
        enableTable = true;
    }

    /**
     * Liefert, ob die Übungen freigeschaltet sind.
     *
     * @return
     */
    public boolean isEnabled() {
        return enableTable;
    }

    /**
     * Liefert die Übungen für einen bestimmten Typ.
     *
     * @param type
     * @return
     * @throws SQLException
     */
    public List<String> getExercises(String type) throws SQLException {
        if (!enableTable) {
            return null;
        }
        return this.getItems("type", type);
    }

    /**
     * Liefert die Übungen für einen bestimmten Typ und eine bestimmte Schwierigkeitsstufe.
     *
     * @param type
     * @param difficulty
     * @return
     * @throws SQLException
     */
    public List<String> getExercises(String type, String difficulty) throws SQLException {
        if (!enableTable) {
            return null;
        }
        String[] keys = new String[]{"type", "difficulty"};
        String[] values = new String[]{type, difficulty};
        return this.getItems(keys, values);
    }

    /**
     * Liefert alle Übungen. Der erste Aufruf ist auch ohne Freischaltung möglich.
     *
     * @return
     */
    public List<String> getExercises() throws SQLException {
        if (calledBefore == 0) {
            calledBefore = 1;
        } else {
            if (!enableTable) {
                return null;
            }
        }

        return this.getItems();
    }

    /**
     * Liefert eine Liste aller Typen von Übungen, für welche Übungen in
     * dieser Fleppo-Datei enthalten sind.
     *
     * @return
     */
    public List<String> getCategories() {
        try {
            Statement stmt = this.getDatabaseConnection().createStatement();
            try {
                ResultSet rs = stmt.executeQuery("SELECT value FROM " + this.getName()
                        + " WHERE key='type'");
                Set<String> types = new HashSet<String>();
                while (rs.next()) {
                    types.add(rs.getString(1));
                }
                rs.close();
                return new ArrayList<String>(types);
            } finally {
                stmt.close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(ExerciseTable.class.getName()).log(Level.SEVERE, null, ex);
            return Collections.emptyList();
        }
    }
}
