/*
 * Describes an index on one or more columns and renders its CREATE INDEX statement for a given
 * table.
 */
package de.mimeren.tools.sqlite;

import de.mimeren.tools.StringUtils;

public class DbIndex
{
    private String[] columns;
    private String   name;
    private boolean  unique;

    public DbIndex(String name, String[] columns, boolean unique)
    {
        this.name = name;
        this.columns = columns;
        this.unique = unique;
    }

    public DbIndex(String name, String column, boolean unique)
    {
        this(name,new String[] { column },unique);
    }

    public DbIndex(String name, String[] columns)
    {
        this(name,columns,false);
    }

    public DbIndex(String name, String column)
    {
        this(name,column,false);
    }

    public String toString(String table)
    {
        // Only the table name is bracketed. The index name and the column names go in as given,
        // joined with commas.
        return "CREATE " + (unique?"UNIQUE ":"") + "INDEX " + name + " ON [" + table + "] (" + StringUtils.join(columns,",")+")";
    }
}
