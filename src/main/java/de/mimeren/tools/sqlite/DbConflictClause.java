/*
 * Maps int codes for SQLite conflict resolution to the ON CONFLICT clause text used by column and
 * table constraints.
 */
package de.mimeren.tools.sqlite;

public class DbConflictClause {

    public static final int NOTHING  = 0;
    public static final int ROLLBACK = 1;
    public static final int ABORT = 2;
    public static final int FAIL = 3;
    public static final int IGNORE = 4;
    public static final int REPLACE = 5;
    public static String toString(int clause)
    {
        switch (clause) {
            // NOTHING yields empty text, so a caller can append the result without adding a
            // clause.
            case NOTHING:
                return "";
            case ROLLBACK:
                return "ON CONFLICT ROLLBACK";
            case ABORT:
                return "ON CONFLICT ABORT";
            case FAIL:
                return "ON CONFLICT FAIL";
            case IGNORE:
                return "ON CONFLICT IGNORE";
            case REPLACE:
                return "ON CONFLICT REPLACE";
            default:
                // Unknown codes throw ArrayIndexOutOfBoundsException.
                throw new ArrayIndexOutOfBoundsException();
        }
    }
}
