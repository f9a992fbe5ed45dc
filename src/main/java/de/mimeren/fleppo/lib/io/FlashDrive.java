package de.mimeren.fleppo.lib.io;

import de.mimeren.fleppo.lib.collection.CollectionTools;
import de.mimeren.fleppo.lib.collection.Filter;
import de.mimeren.fleppo.lib.os.PlatformUtilities;
import de.mimeren.fleppo.lib.os.Volumes;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Hilfsklasse für Flashdrives. */
public class FlashDrive {

	/**
	 * Name der Markierungsdatei im Wurzelverzeichnis eines Flashdrives.
	 */
	private static final String markingFileName = ".fleppo-flashdrive";

	/**
	 * Maximale Größe eines Flash-Drives in Bytes. 2^37 = 128GB.
	 */
	private static final long maxFlashDriveSize = 1L << 37;

	/**
	 * Zeige alle Pfade an, die einem Flash-Drive tatsächlich ähneln. Unter
	 * Linux wird /media/'username' als Pfad betrachtet. Dies erzeugt u.U.
	 * Probleme.
	 *
	 * @return Liste von möglichen Flashdrives.
	 */
	public static List<File> listMostLikely() {
		// Filesystem roots are rejected by name. If the canonical path cannot be resolved, only
		// the size and space checks below apply.
		FileFilter flashDriveFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				try {
					if (pathname.getCanonicalPath().equals("/")) {
						return false;
					}
					if (pathname.getCanonicalPath().equals("C:\\")) {
						return false;
					}
				} catch (IOException ex) {
					Logger.getLogger(FlashDrive.class.getName()).log(
							Level.SEVERE, null, ex);
				}
				// Only directories under 1L << 37 = 137,438,953,472 bytes with some usable space
				// pass, so a full drive is left out.
				return pathname.isDirectory()
						&& (pathname.getTotalSpace() < maxFlashDriveSize)
						&& (pathname.getUsableSpace() > 0);
			}
		};
		List<File> pathes = new ArrayList<File>();
		if (PlatformUtilities.isWindows()) {
			File[] roots = File.listRoots();
			for (File root : roots) {
				if (flashDriveFilter.accept(root)) {
					pathes.add(root);
				}
			}
		} else if (PlatformUtilities.isLinux()
				|| PlatformUtilities.isMacintosh()) {
			// The trailing slash makes startsWith match only mounts below the directory, not the
			// directory itself.
			final String mediaRoot = PlatformUtilities.isLinux() ? "/media/"
					: "/Volumes/";
			// roots is null if the media directory does not exist.
			File[] roots = new File(mediaRoot).listFiles(flashDriveFilter);
			List<Volumes.VolumeInfo> volumes = Volumes.getInfo();
			List<Volumes.VolumeInfo> mediaMounts = CollectionTools.filter(
					volumes, new Filter<Volumes.VolumeInfo>() {

						@Override
						public boolean apply(Volumes.VolumeInfo data) {
							return data.path.getPath().startsWith(mediaRoot)
									&& ((data.type == Volumes.VolumeType.FAT)
											|| (data.type == Volumes.VolumeType.NTFS) || (data.type == Volumes.VolumeType.EXT));
						}

					});
			// When volume info is available, only FAT, NTFS and EXT mounts are listed. Those are
			// not checked by the size filter. The directory listing is used only when the volume
			// list is null or empty.
			if ((volumes != null) && (!volumes.isEmpty())) {
				for (Volumes.VolumeInfo mediaMount : mediaMounts) {
					pathes.add(mediaMount.path);
				}
			} else if (roots != null) {
				// Fallback, wenn die Ausgabeklasse für Mounts nicht
				// funktioniert
				pathes.addAll(Arrays.asList(roots));
			}
		} else {
			// Any platform other than Windows, Linux or Mac throws.
			throw new UnsupportedOperationException();
		}
		return pathes;
	}

	/**
	 * Versehe einen Datenträger mit einer Markierung, dass es sich um ein
	 * Fleppo-Medienverzeichnis Medium handelt.
	 *
	 * @param drive
	 *            Laufwerk.
	 * @return true, wenn das Laufwerk erfolgreich markiert worden ist.
	 */
	public static boolean markDrive(File drive) {
		if (!drive.exists()) {
			return false;
		}
		File markingFile = new File(drive, markingFileName);
		try {
			// createNewFile returns false if the marker already exists. That still counts as
			// success.
			markingFile.createNewFile();
		} catch (IOException ex) {
			// Datei konnte nicht angelegt werden.
			Logger.getLogger(FlashDrive.class.getName()).log(Level.SEVERE,
					null, ex);
			return false;
		}
		// On systems other than Windows the name already starts with ".", so setHidden leaves it
		// unchanged. Its return value is ignored.
		FleppoFile.setHidden(markingFile, true);
		return true;
	}

	/**
	 * Zeigt an, ob schon eine Markierung, die es sich um ein
	 * Fleppo-Medienverzeichnis Medium handelt, vorhanden ist.
	 *
	 * @param drive
	 *            Laufwerk.
	 * @return true, wenn eine Markierung vorhanden ist.
	 */
	public static boolean isDriveMarked(File drive) {
		// Only the marker's presence is checked, not its content.
		File markingFile = new File(drive, markingFileName);
		return markingFile.exists();
	}

	public static void main(String[] args) {
		for (File file : listMostLikely()) {
			System.out.println(file);

			System.out.println(file.getFreeSpace());

			System.out.println(file.getUsableSpace());

			System.out.println(file.getTotalSpace());
		}
		System.out.println(listMostLikely().toString());

		FlashDrive.markDrive(new File("R:\\"));
	}

}
