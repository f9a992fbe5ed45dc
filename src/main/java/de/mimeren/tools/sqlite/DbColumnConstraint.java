/*
 * Describes one SQLite column constraint, holding int codes for its kind and its conflict clause,
 * and renders it as SQL text.
 */
package de.mimeren.tools.sqlite;

public class DbColumnConstraint {

    /**
     * Kind codes; toString(int) accepts only these three.
     */
    public static final int PRIMARY_KEY = 1;
    public static final int NOT_NULL = 2;
    public static final int UNIQUE = 3;
    private int conflict_clause;
    private String name;
    private int type;

    public DbColumnConstraint(String name, int type, int conflict_clause) {
        this.name = name;
        this.type = type;
        this.conflict_clause = conflict_clause;
    }

    public DbColumnConstraint(int type, int conflict_clause) {
        this(null, type, conflict_clause);
    }

    public DbColumnConstraint(String name, int type) {
        this(name, type, DbConflictClause.NOTHING);
    }

    public DbColumnConstraint(int type) {
        this(null, type, DbConflictClause.NOTHING);
    }

    public static String toString(int type) {
        switch (type) {
            case PRIMARY_KEY:
                return "PRIMARY KEY";
            case NOT_NULL:
                return "NOT NULL";
            case UNIQUE:
                return "UNIQUE";
            default:
                // Any other code throws ArrayIndexOutOfBoundsException, which also surfaces from
                // the instance toString.
                throw new ArrayIndexOutOfBoundsException();
        }
    }

    public String toString() {
        // A non-empty name adds a CONSTRAINT prefix, and a NOTHING clause adds no text. For
        // example, name pk with PRIMARY_KEY and REPLACE gives CONSTRAINT pk PRIMARY KEY ON
        // CONFLICT REPLACE.
        return (name != null && name.length() != 0 ? "CONSTRAINT " + name + " " : "") +
                toString(type)+
                 (conflict_clause!=0?
            " "+DbConflictClause.toString( conflict_clause ):"");
    }
}
