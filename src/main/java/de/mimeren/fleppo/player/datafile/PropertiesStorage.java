package de.mimeren.fleppo.player.datafile;

import de.mimeren.fleppo.player.datafile.sqltables.PropertyTable;
import de.mimeren.fleppo.player.datafile.sqltables.StyleTable;

import java.sql.SQLException;
import java.util.Map;

/**
 * Bietet Zugriff auf die Eigenschaften, z.B. die Einstellungen
 * für eine Übung.
 *
 * Die Klasse nutzt die Stylesheet-ähnliche Vererbung des OLPs,
 * um aus den Daten eine endgültige Eigenschaftsliste zu erzeugen.
 *
 */
public class PropertiesStorage {

    PropertyTable properties;
    StyleTable styles;

    /**
     * Erzeugt ein neues Objekt mit den zugehörigen Tabellen für
     * Eigenschaften und Stile.
     *
     * @param properties
     * @param styles
     */
    public PropertiesStorage(PropertyTable properties, StyleTable styles) {
        this.properties = properties;
        this.styles = styles;
    }

    /**
     * Liefert die Eigenschaftstabelle.
     *
     * @return
     */
    public PropertyTable getPropertiesTable() {
        return properties;
    }

    /**
     * Liefert die Stiltabelle.
     *
     * @return
     */
    public StyleTable getStyleTable() {
        return styles;
    }

    /**
     * Liefert die endgültige Eigenschaftsliste für eine Übung.
     *
     * @param id
     * @return
     * @throws SQLException
     */
    public Map<String, String> getProperties(String id) throws SQLException {
        Map<String, String> exercise = getPropertiesTable().getProperties(id);
        if (!exercise.containsKey("style")) {
            exercise.put("style", id);
        }
        Map<String, String> properties = getStyleTable().getProperties(exercise.get("style"));
        properties.putAll(exercise);
        return properties;
    }
}
