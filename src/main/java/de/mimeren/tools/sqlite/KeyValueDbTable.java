/*
 * Stores string pairs in a two-column table whose key column is the primary key, with REPLACE on
 * conflict. getValue reads one value by key and setValue inserts or overwrites one, and the
 * overloads without a Connection use the owning Db's connection.
 */
package de.mimeren.tools.sqlite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class KeyValueDbTable extends DbTable
{
    public KeyValueDbTable(Db db, String name)
    {
        // A repeated key replaces the old row instead of failing, because of the key column's
        // conflict clause.
        super(db,name,
                       new DbColumn[] {
                           new DbColumn( "key", "VARCHAR",new DbColumnConstraint(DbColumnConstraint.PRIMARY_KEY,DbConflictClause.REPLACE)),
                           new DbColumn( "value", "VARCHAR" )
                       });
    }
    public String getValue(Connection c, String key) throws SQLException
    {
        // Only the table name is formatted into the SQL; the key is bound as a parameter.
        String sql = "SELECT [value] FROM [%1$s] WHERE key=?";
        sql = String.format( sql, getName() );
        PreparedStatement stmt = c.prepareStatement( sql );
        ResultSet rs = null;
        try
        {
            stmt.setString(1, key);
            rs = stmt.executeQuery();
            // null means there is no row for the key, and it is also returned when the stored
            // value is null.
            if ( !rs.next() )
                return null;
            String ret = rs.getString( "value" );
            return ret;
        }
        finally
        {
            if ( rs != null )
                rs.close();
            stmt.close();
        }
    }

    public String getValue(String key) throws SQLException
    {
        return getValue(getDatabaseConnection(),key);
    }
    public void setValue(Connection c, String key, String value) throws SQLException
    {

        // INSERT OR REPLACE overwrites an existing row with the same key, so setValue both adds
        // and updates.
        String sql = "INSERT OR REPLACE INTO [%1$s] ([key], [value]) VALUES (?,?)";
        sql = String.format( sql, getName());
        PreparedStatement stmt = c.prepareStatement(sql);
        try
        {
            stmt.setString(1,key);
            stmt.setString(2,value);
            stmt.execute();
        }
        finally
        {
            stmt.close();
        }
    }
    public void setValue(String key, String value) throws SQLException
    {
        setValue(getDatabaseConnection(),key,value);
    }

}
