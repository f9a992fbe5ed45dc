package de.mimeren.fleppo.lib.os;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class providing fast access to OS dependant information.
 */
public class PlatformUtilities
{
	/**
	 * Get Operating System Name as reported by Java
	 * 
	 * @return OS Name as reported by Java.
	 */
	public static String getOSName()
	{
		return System.getProperty("os.name");
	}
	
	/**
	 * Identifies whether the current OS seems to be some derivative of Microsofts's MS Windows.
	 * @return {@code true} if it looks like Windows, {@code false} otherwise.
	 */
	public static boolean isWindows()
	{
		// Each OS test is a case-insensitive substring match on os.name, so more than one test
		// could match the same name.
		return getOSName().toLowerCase().indexOf("windows") > -1;		
	}

	/** 
	 * Identifies whether the current OS is derived from Linux.
	 * @return {@code true} if it looks like Linux, {@code false} otherwise
	 */
	public static boolean isLinux()
	{
		return getOSName().toLowerCase().indexOf("linux") > -1;
	}

	/**
	 * Identifies whether the current OS is Apple's MacOS
	 * @return {@code true} if it looks like Mac, {@code false} otherwise
	 */
	public static boolean isMacintosh()
	{
		return getOSName().toLowerCase().indexOf("mac") > -1;
	}
	
	/**
	 * Identifies whether the current OS seems to be running in 64 bit mode.
	 * @return {@code true} if it looks like 64 bit, {@code false} otherwise
	 */
	public static boolean isX64()
	{
		// os.arch reports e.g. "amd64" or "x86_64" on 64 bit systems
		return System.getProperty("os.arch").contains("64");
	}
	
	/**
	 * Ensures, that whitespace characters within {@code arg} will be properly escaped. 
	 * @param arg Argument which should be whitespace free.
	 * @return a whitespace free version of {@code arg} or {@code arg} itself, if no escaping was necessary.
	 */
	public static String ensureWhitespaceFree(String arg)
	{
		// On Windows the whole argument is wrapped in double quotes unless it already starts and
		// ends with one. Inner quotes are not escaped. Example: C:\My Dir becomes "C:\My Dir".
		if(isWindows())
		{
			if(arg.startsWith("\"") && arg.endsWith("\"")) {
				return arg;
			}
			else {
				return "\"" + arg + "\"";
			}			
		}
		else if(isLinux() || isMacintosh())
		{
			// Matches a space preceded by any character other than a backslash. A leading space
			// has no preceding character and is left as is.
			Pattern p = Pattern.compile("[^\\\\] ");
			// The matcher is rebuilt on the rewritten string each round. The loop ends because
			// every fixed space is now preceded by a backslash. Example: "a  b" becomes "a\  b"
			// and then "a\ \ b".
			for(Matcher m = p.matcher(arg); m.find(); m = p.matcher(arg))
			{
				int start = m.start();
				int stop  = m.end();
				arg = arg.substring(0, start+1) + "\\ " + arg.substring(stop);
			}
			return arg;
		}
		else {
			return arg;
		}
	}
	
	/**
	 * Provides the volume's serial number in a string representation.
	 * @param volume Volume whose ID should be provided as {@code File} object.
	 * @return The volume's ID string if available, or an empty string otherwise.
	 */
	public static String getVolumeID(File volume)
	{
		String id = "";
		if(isWindows())
		{
			ProcessBuilder dirCommand = new ProcessBuilder("cmd", "/C", "dir", volume.getAbsolutePath());
			try
			{
				Process dirListing = dirCommand.start();
				try
				{
				BufferedReader in = new BufferedReader(new InputStreamReader(dirListing.getInputStream()));
				String line = null;
				// Skips output until a line that, once trimmed, starts with "volume serial" in any
				// case. If no such line appears, id stays empty.
				while((line = in.readLine()) != null && !line.trim().toLowerCase().startsWith("volume serial"))
				{
					// skip lines until the serial number line
				}
				if(line != null)
				{
					line = line.trim();
					// Takes the last space-separated token. Example: "Volume Serial Number is
					// 1A2B-3C4D" gives "1A2B-3C4D".
					int idStart = line.lastIndexOf(" ") + 1;
					id = line.substring(idStart).trim();
				}
				}
				finally
				{
					dirListing.getErrorStream().close();
					dirListing.getInputStream().close();
					dirListing.getOutputStream().close();
				}
			} 
			catch (IOException ex) 
			{
				Logger.getLogger(PlatformUtilities.class.getName()).log(Level.SEVERE, "Failed to execute external command!", ex);
			}
		}
		else if(isLinux())
		{

		}
		else if(isMacintosh())
		{

		}
		
		// Only the Windows branch fills id, so other systems get an empty string.
		return id.toUpperCase();
	}
	
	public static void main(String[] args)
	{
		System.out.println(PlatformUtilities.getVolumeID(new File("C:\\")));
	}

}
