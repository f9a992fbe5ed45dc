package de.mimeren.fleppo.lib.io;

import de.mimeren.fleppo.lib.os.PlatformUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Verwaltung von temporären Dateien.
 */
public class FleppoFile {

  private static Random rand = new Random(System.nanoTime());

  /**
   * Erzeugt eine Temporäre Datei.
   * @param suffix Die Dateiendung
   * @return die Instanz der Datei
   */
  public static File createTempFile(String suffix) {
    if(suffix == null) {
      suffix = "tmp";
    }
    File temp = null;
    // The suffix is used verbatim, so the default gives names like "fleppo123tmp" with no dot. The
    // fallback below adds the dot, e.g. "FleppoTmpFile-42.tmp". nextInt may be negative.
    try {
      //try the system temporary folder
      temp = File.createTempFile("fleppo", suffix);
    } catch (IOException ex) {
      //if this fails, fall back to a file in the program's home directory
      Logger.getLogger(FleppoFile.class.getName()).log(Level.INFO,
          "Failed to create system temp file", ex);
      String tempName = "FleppoTmpFile" + rand.nextInt() + "." + suffix;
      temp = createNamedTempFile(tempName);
    }
    return temp;
  }

  /**
   * Erstellt eine temporäre Datei mit einem vorgegebenes Name.
   * @param name Name der Datei
   * @return Gibt die Instanz der Datei zurück
   */
  public static File createNamedTempFile(String name) {
    // Only the fallback file is marked deleteOnExit. A file from the system temp folder is not.
    File tempFile = createHomeDirFile(name);
    if(tempFile != null) {
      tempFile.deleteOnExit();
    }
    return tempFile;
  }

  /**
   * Finde das Heim-Verzeichnis des aktuellen Nutzers.
   * @return Heim-Verzeichnis (Windows: %USERPROFILE%)
   */
  public static File getHomeDirectory() {
    // HOME is checked first on every platform. user.home is used only when HOME is unset.
    String homeDir = System.getenv("HOME");
    if(homeDir == null) {
      //Plan B, this should work in windows
      homeDir = System.getProperty("user.home");
    }
    return new File(homeDir);
  }

  /**
   * Erzeugt eine Datei im Home-Verzeichnis des Programms.
   * @param name Zeichenfolge, die Dateinamen beschreibt
   * @return Instanz der Datei
   */
  public static File createHomeDirFile(String name) {
    try {
      // The order is APPDATA first, then HOME/.Fleppo. The result of mkdirs is not checked.
      String homeDir = System.getenv("APPDATA");
      if(homeDir != null) {
        //Plan A: Windows Users AppData Directory
        File parent = new File(homeDir, "SampleVendor");
        parent.mkdirs();
        homeDir = parent.getAbsolutePath();
      }
      if(homeDir == null) {
        //Plan B: Linux dot-Directory in Home
        homeDir = System.getenv("HOME");
        if(homeDir != null) {
          File parent = new File(homeDir, ".Fleppo");
          parent.mkdirs();
          homeDir = parent.getAbsolutePath();
        }
      }
      if(homeDir == null) {
        Logger.getLogger(FleppoFile.class.getName()).log(Level.WARNING,
            "Kein gültiger Pfad vorhanden!");
      }
      // If both variables are unset, homeDir is null and the file is created relative to the
      // working directory.
      File tempFile = new File(homeDir, name);
      // An existing file is returned as is. null is returned only on an IOException.
      tempFile.createNewFile();
      return tempFile;
    } catch (IOException ex) {
      Logger.getLogger(FleppoFile.class.getName()).log(Level.WARNING,
          "Kein Zugriff auf Benutzerverzeichnis!", ex);
      return null;
    }
  }

  /**
   * Versuche eine Datei zu kopieren; ist das Ziel nicht beschreibbar, wird
   * nicht kopiert.
   * @param src  Quell-Datei
   * @param dest Ziel-Datei (wird geschrieben / falls nötig erstellt)
   * @return false, wenn die Quell-Datei nicht existiert, sonst true
   */
  public static boolean xcopyFile(File src, File dest) {
    if (!src.exists()) {
		return false;
	}
    boolean isRootRequired = false;
    if (!dest.exists()) {
      try {
        // createNewFile returning false is taken to mean elevated rights are needed. An
        // IOException leaves the flag false.
        isRootRequired = !dest.createNewFile();
      } catch (IOException ex) {
        Logger.getLogger(FleppoFile.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    dest.setReadable(true);
    dest.setWritable(true);
    // Permissions are loosened first, then canWrite decides. The return value reports only whether
    // the source exists, not whether the copy happened.
    isRootRequired |= !dest.canWrite();
    if (!isRootRequired) {
      FileUsage.copyFile(src, dest);
    }
    return true;
  }

  /**
   * Ransuchen von Datenträgern aus dem System und Zuordnung mit Namen, falls vorhanden.
   * Nur unter Windows unterstützt, sonst wird eine UnsupportedOperationException geworfen.
   * @return Ordnet Pfaden ihre Bezeichnung zu, sie werden unter anderem für Flashdrives benötigt.
   */
  public static Map<File, String> getVolumeLabels() {
    Map<File, String> pathes = new HashMap<File, String>();
    File[] roots = File.listRoots();
    for (File root : roots) {
      // The platform check runs per root. On other platforms the first root throws, and if there
      // are no roots an empty map comes back.
      if (PlatformUtilities.isWindows()) {
        ProcessBuilder dirCommand = new ProcessBuilder("cmd", "/C", "dir", root.getAbsolutePath());
        try {
          String label = null;
          Process dirListing = dirCommand.start();
          BufferedReader in = new BufferedReader(new InputStreamReader(dirListing.getInputStream()));
          String line = in.readLine();
          if(line != null) {
            line = line.trim();
            if(line.contains("has no label") || line.contains("hat keine Bezeichnung")) {
              label = null; //No label found
            } else {
              //Find second space
              int labelStart = line.indexOf(" ", line.indexOf("is"))+1;
              label = line.substring(labelStart).trim();
            }
          }
          dirListing.getErrorStream().close();
          dirListing.getInputStream().close();
          dirListing.getOutputStream().close();
          // A root with no label is stored with a null value.
          pathes.put(root, label);
        } catch (IOException ex) {
          Logger.getLogger(PlatformUtilities.class.getName()).log(Level.SEVERE, "Failed to execute external command!", ex);
        }
      } else {
        throw new UnsupportedOperationException();
      }
    }
    return pathes;
  }

  /**
   * Aktiviere/deaktiviere Verstecken-Attribut
   * @param file Zu bearbeitende Datei (muss existieren)
   * @param hide Zeigt an, ob versteckt werden soll
   * @return Datei (dabei kann das Attribut geändert werden: {@link File#getName})
   */
  public static File setHidden(File file, boolean hide) {
    // A missing file gives null.
    if(! file.exists()) {
      return null;
    }
    if(PlatformUtilities.isWindows()) {
      String operation = hide ? "+H" : "-H";
      ProcessBuilder builder = new ProcessBuilder("attrib", operation, file.getAbsolutePath());
      builder.directory(file.getParentFile());
      try {
        Process proc = builder.start();
        proc.getErrorStream().close();
        proc.getInputStream().close();
        proc.getOutputStream().close();
      } catch (IOException ex) {
        Logger.getLogger(FleppoFile.class.getName()).log(Level.SEVERE, null, ex);
      }
      return file;
    } else {
      // On platforms other than Windows, hiding means a leading dot. Renaming yields a new path,
      // so callers must use the returned File.
      if(hide && file.getName().startsWith(".")) {
        return file;
      }
      if(!hide && !file.getName().startsWith(".")) {
        return file;
      }
      if(hide) {
        File destFile = new File(file.getParent(), "." + file.getName());
        if(!file.renameTo(destFile)) {
          return file;
        }
        return destFile;
      } else {
        // Exactly one dot is removed, so "..x" becomes ".x" and stays hidden.
        File destFile = new File(file.getParent(), file.getName().substring(1));
        if(!file.renameTo(destFile)) {
          return file;
        }
        return destFile;
      }
    }
  }

  public static void main(String[] args) {
    System.out.println(FleppoFile.getVolumeLabels());
  }
}
