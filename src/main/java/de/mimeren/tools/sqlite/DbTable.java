/*
 * Defines one SQLite table by its columns, table constraints and indexes, and issues the SQL that
 * creates it, verifies its columns, counts or tests its rows and deletes them. Each operation
 * takes a Connection and has an overload that uses the owning Db's connection, which is null until
 * that Db is opened or created. Timestamps are kept as whole seconds after the fixed EPOCH
 * instant.
 */
package de.mimeren.tools.sqlite;

import de.mimeren.tools.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.GregorianCalendar;

public class DbTable
{
	private DbColumn[]           columns;
	private DbIndex[]            indexes;
	private String               name;
	private Db                   database;
	private DbTableConstraint[]  constraints;
	final static Date			 EPOCH;
	
	static
	{
		// Built in the JVM's default time zone, so the instant depends on that zone.
		EPOCH = new GregorianCalendar( 2008, 1, 1, 0, 0, 0 ).getTime( );
	}

	public DbTable( Db database, String name, DbColumn[] columns, DbTableConstraint[] constraints, DbIndex[] indexes )
	{
		this.database = database;
		this.name = name;
		this.columns = columns;
		this.indexes = indexes;
		this.constraints = constraints;
	}

	public DbTable( Db database, String name, DbColumn[] columns )
	{
		this( database, name, columns, null, null );
	}

	public String getName( )
	{
		return name;
	}

	private static String[] escape( String[] fieldnames )
	{
		String[] a = new String[fieldnames.length];
		for ( int i = 0; i < fieldnames.length; i++ )
		{
			a[i] = "[" + fieldnames[i] + "]";
		}
		return a;
	}

	private static String[] getFieldnames( DbColumn[] columns )
	{
		String[] a = new String[columns.length];
		for ( int i = 0; i < columns.length; i++ )
		{
			a[i] = columns[i].getName( );
		}
		return a;
	}

	public void create( Connection connection ) throws SQLException
	{
		String columnlist = StringUtils.join( columns, "," );
		String constraintlist = StringUtils.join( constraints, "," );
		// Table constraints go inside the same parentheses, after the column definitions.
		if ( constraintlist.length( ) > 0 )
			columnlist += "," + constraintlist;
		Statement stmt = connection.createStatement( );
		stmt.addBatch( "CREATE TABLE [" + this.name + "] (" + columnlist + ");" );
		if ( indexes != null )
		{
			for ( DbIndex index : indexes )
			{
				String indexCreateStmt = index.toString( this.name );
				stmt.addBatch( indexCreateStmt );
			}
		}
		// With auto-commit on, the table and its indexes run as one transaction: turning
		// auto-commit back on commits it. On failure the transaction is rolled back and
		// auto-commit is restored before the exception is rethrown. Otherwise the batch joins the
		// caller's open transaction.
		if ( connection.getAutoCommit( ) )
		{
			try
			{
				connection.setAutoCommit( false );
				stmt.executeBatch( );
				connection.setAutoCommit( true );
			} catch ( SQLException ex )
			{
				connection.rollback( );
				connection.setAutoCommit( true );
				stmt.close( );
				throw ex;
			}
		}
		else
			stmt.executeBatch( );
		stmt.close( );
	}

	public int count( Connection c ) throws SQLException
	{
		return count( c, "*", false );
	}

	public int count( ) throws SQLException
	{
		return count( getDatabaseConnection( ) );
	}

	public int count( String columnName, boolean distinct ) throws SQLException
	{
		return count( getDatabaseConnection( ), columnName, distinct );
	}

	public int count( Connection connection, String columnName, boolean distinct ) throws SQLException
	{
		String sql;
		// Placeholders are the table, the column and the DISTINCT prefix. For example,
		// count("artist", true) on songs builds SELECT COUNT(DISTINCT [artist]) AS count FROM
		// [songs] LIMIT 1, and "*" stays unbracketed.
		sql = "SELECT COUNT(%3$s%2$s) AS count FROM [%1$s] LIMIT 1";
		String column = "*".equals( columnName ) ? "*" : "[" + columnName + "]";
		sql = String.format( sql, getName( ), column, distinct ? "DISTINCT " : "" );
		Statement stmt = connection.createStatement( );
		ResultSet rs = null;
		try
		{
			rs = stmt.executeQuery( sql );
			// No row gives 0. The finally block closes the result set and the statement on every
			// path.
			if ( !rs.next( ) )
				return 0;
			int ret = rs.getInt( "count" );
			return ret;
		} finally
		{
			if ( rs != null )
				rs.close( );
			stmt.close( );
		}
	}

	public boolean isEmpty( ) throws SQLException
	{
		return isEmpty( getDatabaseConnection( ) );
	}

	public boolean isEmpty( Connection c ) throws SQLException
	{
		// Fetches at most one row; the table is empty when none comes back.
		String sql = "SELECT * FROM [%1$s] LIMIT 1";
		sql = String.format( sql, getName( ) );
		Statement stmt = c.createStatement( );
		ResultSet rs = stmt.executeQuery( sql );
		boolean empty = !rs.next( );
		rs.close( );
		stmt.close( );
		return empty;
	}

	public void create( ) throws SQLException
	{
		create( getDatabaseConnection( ) );
	}

	public void check( Connection con ) throws SQLException
	{
		// Selects every declared column by bracketed name without reading the result, so a missing
		// table or column surfaces as the SQLException from executeQuery.
		String stmt = "SELECT %1$s FROM [%2$s] WHERE 1 LIMIT 1;";
		stmt = String.format( stmt, StringUtils.join( escape( getFieldnames( columns ) ), "," ),this.name);
		Statement statement = con.createStatement( );
		try
		{
			statement.executeQuery( stmt ).close( );
		} finally
		{
			statement.close();
		}
	}

	public void check( ) throws SQLException
	{
		check( getDatabaseConnection( ) );
	}

	public void clear( Connection c ) throws SQLException
	{
		Statement stmt = c.createStatement( );
		// %1s sets a minimum width of one, so any non-empty name is inserted unchanged.
		stmt.executeUpdate( String.format( "DELETE FROM [%1s];", name ) );
		stmt.close( );
	}

	public void clear( ) throws SQLException
	{
		clear( getDatabaseConnection( ) );
	}

	public static long convertSystemDateToDbDate( final Date date)
	{
		// Integer division truncates toward zero: a date 2500 ms after EPOCH gives 2, and
		// convertDbDateToSystemDate(2) gives EPOCH plus 2000 ms.
		return (date.getTime( ) - EPOCH.getTime( ) )/1000;
	}
	public static Date convertDbDateToSystemDate( final long date)
	{
		return new Date(date*1000 + EPOCH.getTime( ));
	}
	public Connection getDatabaseConnection( )
	{
		return database.getConnection( );
	}
}
