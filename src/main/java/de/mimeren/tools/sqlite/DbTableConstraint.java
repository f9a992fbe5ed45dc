/*
 * Describes a multi-column PRIMARY KEY or UNIQUE table constraint and renders it as SQL for CREATE
 * TABLE.
 */
package de.mimeren.tools.sqlite;

import de.mimeren.tools.StringUtils;

public class DbTableConstraint
{
    /**
     * The codes match DbColumnConstraint's, and its toString(int) renders the kind.
     */
    public static final int PRIMARY_KEY = 1;
    public static final int UNIQUE = 3;
    private int conflict_clause;
    private String[] columns;
    private String name;
    private int type;

    public DbTableConstraint(String name, String[] columns, int type, int conflict_clause)
    {
        this.name = name;
        this.type = type;
        this.columns = columns;
        this.conflict_clause = conflict_clause;
    }

    public DbTableConstraint(String[] columns, int type, int conflict_clause)
    {
        this(null,columns, type, conflict_clause);
    }

    public String toString()
    {
        // Column names go in unbracketed. With columns a and b, UNIQUE and ABORT this gives UNIQUE
        // (a,b) ON CONFLICT ABORT, and with NOTHING a trailing space remains.
        return (name != null && name.length() > 0 ? "CONSTRAINT " + name + " " : "") +
                DbColumnConstraint.toString(type)+
                " (" + StringUtils.join(columns,",") + ") "+
                DbConflictClause.toString(conflict_clause);
    }
}
