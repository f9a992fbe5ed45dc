/*
 * Writes small /bin/sh scripts to a file from FleppoFile.createHomeDirFile and starts them as
 * child processes, optionally through gksudo on Linux. createShellFileForJar builds a java -jar
 * command and hands it to createShellFile, whose File is then passed to executeShellFile or
 * executeShellFileElevated.
 */
package de.mimeren.fleppo.lib.os;

import de.mimeren.fleppo.lib.io.FleppoFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Helper class allowing to deal with OS specific shells in a (almost) OS agnostic way.
 * 
 */
public class ShellWrapper
{

	public static File createShellFile(String name_, File workingDir, String... arguments_)
	{
		File shellFile = FleppoFile.createHomeDirFile(name_);
		shellFile.setExecutable(true);
		shellFile.setWritable(true);
		shellFile.setReadable(true);
		
		try
		{
			BufferedWriter out = new BufferedWriter(new FileWriter(shellFile));
			out.write("#!/bin/sh");
			out.newLine();
			// The script first changes into the canonical working directory, so relative paths in
			// the arguments resolve against it.
			out.write("cd " + PlatformUtilities.ensureWhitespaceFree(workingDir.getCanonicalPath()));
			out.newLine();
			// All arguments go on one line, each followed by a space; on Linux ("java", "-jar",
			// "/opt/my app.jar") becomes java -jar /opt/my\ app.jar with a trailing space.
			for(String arg : arguments_)
			{
				out.write(PlatformUtilities.ensureWhitespaceFree(arg));
				out.write(" ");
			}
			
			out.close();			
		} 
		catch (IOException ex) 
		{
			// On a write failure the error is only logged and the possibly incomplete file is
			// still returned.
			Logger.getLogger(ShellWrapper.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return shellFile;
	}
	
	public static File createShellFileForJar(String name_, File pathToJar_, String argument_, File workingDir)
	{
		// Reuses the running JVM, found as bin/java under java.home; argument_ is written as a
		// single escaped word.
		return createShellFile(
				name_, workingDir, 
				new File(System.getProperty("java.home"), "bin/java").getAbsolutePath(),
				"-jar",
				pathToJar_.getAbsolutePath(),
				argument_);
	}
	
	public static Process executeShellFile(File shellFile)
	{
		Process p = null;
		try
		{
			ProcessBuilder pb = new ProcessBuilder(shellFile.getCanonicalPath());
			// With stderr merged, callers read one stream; they get null if starting fails.
			pb.redirectErrorStream(true);
			p = pb.start();
			
		} catch (IOException ex) {
			Logger.getLogger(ShellWrapper.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return p;
	}
	
	public static Process executeShellFileElevated(File shellFile, String description)
	{
		Process p = null;
		// Elevation is only attempted on Linux; elsewhere null is returned and nothing is started.
		if(PlatformUtilities.isLinux())
			try
			{
				// ProcessBuilder starts no shell; gksudo takes its options before the command.
				ProcessBuilder pb = new ProcessBuilder("gksudo", "-g", "--description", description, shellFile.getCanonicalPath());
				p = pb.start();
				
			} catch (IOException ex) {
				Logger.getLogger(ShellWrapper.class.getName()).log(Level.SEVERE, null, ex);
			}		

		return p;
	}
		
	
	public static void main(String[] args) throws IOException, InterruptedException
	{
		ProcessBuilder pb = new ProcessBuilder("cmd", "/C", "dir");
		pb.redirectErrorStream(true);
		final Process p = pb.start();
		
		// The output is drained on its own thread so the child cannot stall on a full pipe while
		// main blocks in waitFor.
		new Thread(new Runnable()
		{	
			public void run()
			{
				try
				{
					int in = 0;
					
					while( (in = p.getInputStream().read()) != -1)
					{
						System.out.write(in);
					}
					
				} catch (IOException ex) {
					Logger.getLogger(ShellWrapper.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}).start();
		
		p.getOutputStream().write(new byte[]{'d', 'i', 'r', '\r', '\n' });
		
		p.waitFor();
	}
}
