/*
 * Searches platform-specific base folders for installed program directories and returns them in
 * discovery order. list() asks listBaseDirectories() for the base folders that exist on this
 * platform. It then keeps each direct subfolder whose name contains "Fleppo" and that holds at
 * least one .app entry on Macintosh, or a .jar entry otherwise. A LinkedHashSet collects the
 * results, so duplicates collapse and the order follows the bases.
 */
package de.mimeren.fleppo.lib.installation;

import de.mimeren.fleppo.lib.io.FileExtensionFilter;
import de.mimeren.fleppo.lib.os.PlatformUtilities;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class InstallDirectory {

	public static Set<File> list() {
		Set<File> files = new LinkedHashSet<File>();
		Set<File> bases = listBaseDirectories();
		for (File base : bases) {
			// listFiles returns null when the base cannot be listed, which the check after the
			// filter handles.
			File possibleFolders[] = base.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					if (pathname.getName().equals(".") || pathname.getName().equals("..")) {
						return false;
					}
					boolean isDirectory = pathname.isDirectory();
					boolean hasFleppo = pathname.getName().contains("Fleppo");
					boolean hasSignificance = false;
					if (PlatformUtilities.isMacintosh()) {
						// On a plain file listFiles returns null, so hasSignificance stays false
						// for entries that are not directories.
						File significanceFiles[] = pathname.listFiles(new FileExtensionFilter("app"));
						if (significanceFiles != null) {
							hasSignificance = significanceFiles.length > 0;
						}
					} else {
						File significanceFiles[] = pathname.listFiles(new FileExtensionFilter("jar"));
						if (significanceFiles != null) {
							hasSignificance = significanceFiles.length > 0;
						}
					}
					return isDirectory && hasFleppo && hasSignificance;
				}
			});
			if (possibleFolders != null) {
				files.addAll(Arrays.asList(possibleFolders));
			}
		}
		return files;
	}

	private static Set<File> listBaseDirectories() {
		Set<File> allRoots = new LinkedHashSet<File>();
		if (PlatformUtilities.isWindows()) {
			File roots[] = File.listRoots();
			for (File root : roots) {
				// Each drive root contributes four candidate bases, and the set keeps them in
				// insertion order.
				allRoots.add(new File(root, "Program Files\\Sprachwerk Studio"));
				allRoots.add(new File(root, "Programme\\Sprachwerk Studio"));
				allRoots.add(new File(root, "Program Files\\Sprachwerk"));
				allRoots.add(new File(root, "Programme\\Sprachwerk"));
			}
		} else if (PlatformUtilities.isLinux()) {
			allRoots.add(new File("/usr/share/"));
			allRoots.add(new File("/usr/local/"));
			allRoots.add(new File("/usr/local/share"));
			// Every entry directly under /home becomes a base, so an install inside a user's home
			// folder is found.
			File users[] = new File("/home").listFiles();
			if (users != null) {
				for (File user : users) {
					allRoots.add(user);
				}
			}
		} else if (PlatformUtilities.isMacintosh()) {
			allRoots.add(new File("/Applications"));
		}

		// Paths that do not exist are dropped here, so list() only scans bases that are present.
		Set<File> existingPathes = new LinkedHashSet<File>();
		for (File allRoot : allRoots) {
			if (allRoot.exists()) {
				existingPathes.add(allRoot);
			}
		}
		return existingPathes;
	}

	public static void main(String[] args) {
		System.out.println(list());
	}
}
