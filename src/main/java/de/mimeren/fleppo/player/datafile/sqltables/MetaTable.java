package de.mimeren.fleppo.player.datafile.sqltables;

import de.mimeren.tools.sqlite.Db;
import de.mimeren.tools.sqlite.KeyValueDbTable;

import java.sql.SQLException;

/**
 * Tabelle mit Metadaten zur Datei.
 *
 */
public class MetaTable extends KeyValueDbTable {

    public static final int DATAFILE_VERSION = 3;

    public MetaTable(Db db, String name) {
        super(db, name);
    }

    /**
     * Liefert die Datei-Identifikation, welche "FLEPPO DATA FILE"
     * lauten muss.
     *
     * @return
     * @throws SQLException
     */
    public String getIdentification() throws SQLException {
        return this.getValue("id");
    }

    /**
     * Liefert die Versionsnummer der Datendatei.
     *
     * @return
     * @throws SQLException
     */
    public int getVersion() throws SQLException {
        try {
            return Integer.parseInt(this.getValue("version"));
        } catch (NumberFormatException ex) {
            return 1024; // Fehler-Version
        }
    }

    /**
     * Prüft die Identifikation.
     *
     * @return
     * @throws SQLException
     */
    public boolean checkIdentification() throws SQLException {
        return "FLEPPO DATA FILE".equals(this.getIdentification());
    }

    /**
     * Prüft die Version.
     *
     * @return
     * @throws SQLException
     */
    public boolean checkVersion() throws SQLException {
        return this.getVersion() == DATAFILE_VERSION;
    }

    /**
     * Liefert den Namen, für den die Lizenz ausgestellt wurde.
     *
     * @return
     * @throws SQLException
     */
    public String getLicenseOwner() throws SQLException {
        return this.getValue("license_owner");
    }

    /**
     * Liefert die zum Namen (getLicenseOwner) passende Prüfsumme.
     *
     * @return
     * @throws SQLException
     */
    public String getHash() throws SQLException {
        return this.getValue("hash_sum");
    }

    /**
     * Liefert eine Beschreibung für die aktuelle Fleppo-Version,
     * bei einem Fehler "Standardversion".
     *
     * @return
     */
    public String getDescription() {
        try {
            return this.getValue("description");
        } catch (SQLException e) {
            return "Standardversion";
        }
    }

    /**
     * Liefert den Namen der Praxislizenz, sofern diese vorhanden ist, ansonsten
     * einen Leerstring.
     *
     * @return
     */
    public String getPraxisLicense() {
        try {
            String retval = this.getValue("license_praxis");
            if (retval != null) return retval;
            return "";
        } catch (SQLException e) {
            return "";
        }
    }
}
