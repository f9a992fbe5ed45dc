package de.mimeren.fleppo.player.datafile.sqltables;

import de.mimeren.tools.sqlite.Db;

/**
 * Tabelle zum Laden der Menüs.
 */
public class MenuTable extends PropertyTable {

    public MenuTable(Db db, String name) {
        super(db, name);
    }
}
