/*
 * Installs a pending update: zip files in the update folder under the application data path count
 * as updates, and startUpdate sorts them by modification time, runs the oldest through an elevated
 * zip updater, deletes the rest and ends the JVM.
 */
package de.mimeren.fleppo.player;

import de.mimeren.fleppo.lib.io.FileExtensionFilter;
import de.mimeren.tools.os.FileUtils;
import de.mimeren.tools.os.ToolsLauncher;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Logger;

/**
 * Updater durchführen
 */
public enum FleppoUpdater {
	INSTANCE;
	
	/**
	 * Update allg. möglich
	 * @return Update möglich?
	 */
	public boolean isUpdatePossible() {
		return getUpdateFiles().length > 0;
	}

	private File[] getUpdateFiles() {
		File[] files = new File(FileUtils.getInstance().getApplicationDataPath(), "update")
				.listFiles(new FileExtensionFilter("zip"));
		// listFiles returns null when the folder is missing or unreadable; an empty array then
		// makes isUpdatePossible report false.
		if (files == null) {
			files = new File[0];
		}
		return files;
	}

	/**
	 * Update starten
	 */
	public void startUpdate() {
		File[] updatefiles = getUpdateFiles();

		// Updatedateien aufsteigend nach Änderungsdatum sortieren
		Collections.sort(Arrays.asList(updatefiles), new Comparator<File>() {

			@Override
			public int compare(File o1, File o2) {
				if (o1.lastModified() < o2.lastModified()) {
					return -1;
				}
				if (o1.lastModified() > o2.lastModified()) {
					return 1;
				}
				return 0;
			}
		});

		// Das erste (älteste) Update wird ausgeführt
		File update = updatefiles[0]; 
		
		// Die anderen Updates werden gelöscht
		for (int i = 1; i < updatefiles.length; i++) {
			updatefiles[i].delete();
		}

		Logger.getLogger(FleppoUpdater.class.getName()).info("Starte Zip-Update");
		ToolsLauncher.newElevatedZipUpdater(update).start();
		// Ends the JVM right after starting the updater, so the caller's startup never continues.
		System.exit(0);
	}
}
