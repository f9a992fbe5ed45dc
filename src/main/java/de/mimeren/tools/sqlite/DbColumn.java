/*
 * Describes one table column and renders it as a column definition for CREATE TABLE.
 */
package de.mimeren.tools.sqlite;

public class DbColumn {

    protected DbColumnConstraint constraint;
    protected String name;
    protected String type;

    public DbColumn(String name, String type, DbColumnConstraint constraint) {
        this.name = name;
        this.type = type;
        this.constraint = constraint;
    }

    public DbColumn(String name, String type) {
        this(name, type, null);
    }

    String getName() {
        return name;
    }

    String getType() {
        return type;
    }

    DbColumnConstraint getConstraint() {
        return constraint;
    }

    /**
     * The name is bracketed and the constraint is appended when present: a VARCHAR column named
     * key with a primary-key REPLACE constraint gives [key] VARCHAR PRIMARY KEY ON CONFLICT
     * REPLACE.
     */
    public String toString() {
        return "[" + name + "]" + " " + type + (constraint == null ? "" : " " + constraint.toString());
    }
}
