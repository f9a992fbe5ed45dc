/*
 * Hands a file operation to a separate elevated helper program. Each factory fills a Properties
 * set that describes the job, writes it as XML to a temp file and returns a launcher whose start
 * runs the helper with that file's path. Because the file is written before the launcher is
 * returned, start can be called right away. On Linux the helper is tools.jar run through a
 * generated shell file; on Windows an elevator executable runs tools.exe.
 */
package de.mimeren.tools.os;

import de.mimeren.fleppo.lib.io.FleppoFile;
import de.mimeren.fleppo.lib.os.PlatformUtilities;
import de.mimeren.fleppo.lib.os.ShellWrapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract public class ToolsLauncher
{
	final protected Properties properties;
	final protected File communicatee;
	/**
	 * Elevator executable chosen by PlatformUtilities.isX64; it gets tools.exe and the properties
	 * path as arguments.
	 */
	final protected String windowsElevator = (PlatformUtilities.isX64() ?"Elevate64.exe":"Elevate86.exe");
	final protected String windowsTools = "tools.exe";

	/**
	 * Private, so launchers exist only as the anonymous subclasses built by the factory methods.
	 */
	private ToolsLauncher( )
	{
		properties=new Properties();
		communicatee = FleppoFile.createTempFile( ".xml" );
	}

	abstract public void start( );
	/**
	 * Builds an update job with updateZip set, from as the given file and to as Fleppo Player.jar
	 * in the working directory.
	 */
	public static ToolsLauncher newElevatedZipUpdater( final File from )
	{
		ToolsLauncher tl = new ToolsLauncher( )
		{

			@Override
			public void start( )
			{
				// Exits this JVM after launch on Linux, Windows and Macintosh alike. A failed
				// Windows launch or an unsupported OS returns and keeps running.
				if ( PlatformUtilities.isLinux( ) )
				{
					File shellFile = ShellWrapper.createShellFileForJar( "FleppoUpdate", new File( "tools.jar" ), communicatee.getAbsolutePath( ), new File( System.getProperty( "user.dir" ) ) );
					ShellWrapper.executeShellFileElevated( shellFile, "Fleppo" );
				}
				else if ( PlatformUtilities.isWindows( ) )
				{
					// No -wait is passed here, and the started process is not kept, so this JVM
					// exits right after launching it.
					ProcessBuilder pb = new ProcessBuilder( windowsElevator, windowsTools, communicatee.getAbsolutePath( ) );
					try
					{
						pb.start( );
					} catch ( IOException ex )
					{
						Logger.getLogger( ToolsLauncher.class.getName( ) ).log( Level.SEVERE, null, ex );
						return;
					}
				}
				else if ( PlatformUtilities.isMacintosh( ) )
					{}
					else
					{
						Logger.getLogger( ToolsLauncher.class.getName( ) ).info( "OS not supported!" );
						return;
					}
				System.exit( 0 );
			}
		};
		tl.properties.setProperty( "updateZip", "true" );
		tl.properties.setProperty( "from", from.getAbsolutePath( ) );
		tl.properties.setProperty( "to", new File( System.getProperty( "user.dir" ), "Fleppo Player.jar" ).getAbsolutePath( ) );
		tl.store( );
		return tl;
	}
	/**
	 * Builds a copy job between two files. Its start blocks until the helper process ends.
	 */
	public static ToolsLauncher newElevatedFileCopy( final File from, final File to )
	{
		ToolsLauncher tl = new ToolsLauncher( )
		{

			@Override
			public void start( )
			{
				Process p = null;
				if ( PlatformUtilities.isLinux( ) )
				{
					File shellFile = ShellWrapper.createShellFileForJar( "FleppoUpdate", new File( "tools.jar" ), communicatee.getAbsolutePath( ), new File( System.getProperty( "user.dir" ) ) );
					p = ShellWrapper.executeShellFileElevated( shellFile, "Fleppo" );
				}
				else if ( PlatformUtilities.isWindows( ) )
				{
					// Unlike the updater, -wait is passed to the elevator, and the process is kept
					// so it can be waited on below.
					ProcessBuilder pb = new ProcessBuilder( windowsElevator, "-wait", windowsTools, communicatee.getAbsolutePath( ) );
					try
					{
						p = pb.start( );
					} catch ( IOException ex )
					{
						Logger.getLogger( ToolsLauncher.class.getName( ) ).log( Level.SEVERE, null, ex );
					}
				}
				else if ( PlatformUtilities.isMacintosh( ) )
					{}
				// p stays null on Macintosh, on any other unsupported system and after a failed
				// Windows launch, so start returns at once.
				if ( p != null )
				{
					// Both output streams are drained in the background, so the child cannot stall
					// on a full pipe while waitFor blocks.
					StreamGobbler errorGobbler = new StreamGobbler( p.getErrorStream( ) );
					StreamGobbler outputGobbler = new StreamGobbler( p.getInputStream( ) );
					try
					{
						p.waitFor( );
						Thread.sleep( 680 );
					} catch ( InterruptedException ex )
					{
						Logger.getLogger( ToolsLauncher.class.getName( ) ).log( Level.SEVERE, null, ex );
					}
				}

			}
		};
		tl.properties.setProperty( "copy", "true" );
		tl.properties.setProperty( "from", from.getAbsolutePath( ) );
		tl.properties.setProperty( "to", to.getAbsolutePath( ) );
		tl.store( );
		return tl;
	}
	/**
	 * Writes the properties to the temp file as XML. Failures are logged, not thrown, so the
	 * factory still returns the launcher.
	 */
	private void store( )
	{
		BufferedOutputStream out = null;
		try
		{
			out = new BufferedOutputStream( new FileOutputStream( communicatee ) );
			properties.storeToXML( out, "" );
			out.close( );
		} catch ( FileNotFoundException ex )
		{
			Logger.getLogger( ToolsLauncher.class.getName( ) ).log( Level.SEVERE, null, ex );
		} catch ( IOException ex )
		{
			Logger.getLogger( ToolsLauncher.class.getName( ) ).log( Level.SEVERE, null, ex );
		}
	}

	/**
	 * Manual run: a copy, then a zip update that ends this JVM if the launch succeeds.
	 */
	public static void main( String[] args ) throws Exception
	{
		newElevatedFileCopy( new File( "D:\\Personal\\test2.zip" ), new File( "D:\\Personal\\test.zip" ) ).start( );
		newElevatedZipUpdater( new File( "D:\\Personal\\test.zip" ) ).start( );
	}
}
