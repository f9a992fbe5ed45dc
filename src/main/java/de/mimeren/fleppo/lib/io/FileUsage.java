package de.mimeren.fleppo.lib.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hilfsklasse zum Kopieren / herumschieben von Dateien.
 */
public class FileUsage {
  /**
   * Kopiere eine Datei.
   *
   * @param source  Quelldatei
   * @param target  Zieldatei (wird bei Bedarf angelegt)
   */
  public static boolean copyFile( String source, String target ) {
    return copyFile(new File(source), new File(target));
  }

  /**
   * Kopiere eine Datei.
   *
   * @param source  Quelldatei
   * @param target  Zieldatei (wird bei Bedarf angelegt)
   */
  public static boolean copyFile( File source, File target ) {
    Logger.getLogger(FileUsage.class.getName()).log(Level.FINE, "Kopiere Datei:{0} nach {1}", new Object[]{source, target});
    //Streams schließbar ausserhalb der try-catch Klammer deklarieren.
    BufferedInputStream sourceStream  = null;
    BufferedOutputStream targetStream = null;
    try {
      // The target exists before it is opened, so a missing target is not a failure.
      if(! target.exists()) target.createNewFile();
      sourceStream = new BufferedInputStream( new FileInputStream( source ));
      targetStream = new BufferedOutputStream( new FileOutputStream( target ));
      // The buffer is 20*1024 = 20480 bytes.
      byte[] buffer = new byte[20*1024];
      int app = 0;
      // read returns -1 only at end of stream, and the loop stops there.
      while(( app = sourceStream.read(buffer, 0, buffer.length)) >= 0 ) {
        targetStream.write( buffer, 0, app );
      }
      targetStream.flush();
    } catch(FileNotFoundException ex) {
      Logger.getLogger(FileUsage.class.getName()).log(Level.WARNING, "Datei nicht gefunden.", ex);
      return false;
    } catch(IOException ex) {
      Logger.getLogger(FileUsage.class.getName()).log(Level.WARNING, "Fehler beim Zugriff auf Datei.", ex);
      return false;
    } finally {
      try {
        // Both closes share one try, so an IOException from the first close skips the second.
        // Close errors never change the return value.
        if( sourceStream != null ) sourceStream.close();
        if( targetStream != null ) targetStream.close();
      } catch( IOException io ) {}
    }
    return true;
  }


  /**
   * Kopiere einem InputStream direkt in einen OutputStream. Besser als die
   * Standardmethode in Java ist dieses Konstrukt, wenn das während des
   * Kopierens auftretende IOException auch gefasst werden soll.
   *
   * @param sourceStream  InputStream zum Abfragen der Daten.
   * @param targetStream  OutputStream zum Einschreiben der Daten.
   * @return    <code>true</code>, wenn alles ohne Fehler ablief,
   *            <code>false</code> wenn dies nicht so war, also eine
   *            IOException auftrat.
   */
  public static boolean copyFile( InputStream sourceStream, OutputStream targetStream ) {
    // The given streams are closed in every case, so the caller gives up ownership of both.
    try {
      byte[] buffer = new byte[20*1024];
      int app = 0;
      while(( app = sourceStream.read(buffer, 0, buffer.length)) >= 0 ) {
        targetStream.write( buffer, 0, app );
      }
    } catch( IOException io ) {
      return false;
    } finally {
      try {
        if( sourceStream  != null ) sourceStream.close();
        if( targetStream != null ) targetStream.close();
      } catch( IOException io ) {}
    }
    return true;
  }

  /**
   * Alle Daten aus einem Verzeichnis in ein anderes verschieben.
   * @param src   Quellverzeichnis.
   * @param dest  Zielverzeichnis.
   * @param exclude Dateien, deren Name diese Zeichenkette enthält, werden übersprungen.
   */
  public static void moveFolderContent( File src, File dest, String exclude ) {
    File[] files = src.listFiles();
    // listFiles gives null when src is not a directory or cannot be read. Nothing is moved then.
    if(files == null) return;
    for(File f:files) {
      if( f.isDirectory() ) {
        File targetFolder = new File(dest, f.getName());
        // Subdirectories are recreated under dest. The source subdirectories themselves are left
        // in place, and only files are deleted.
        targetFolder.mkdirs();
        moveFolderContent(f, targetFolder, exclude);
      } else {
        // Every name contains "", so without the length check an empty exclude would skip every
        // file. A null exclude throws only once a file is reached.
        if((exclude.length() == 0) || (! f.getName().contains(exclude))) {
          File destFile = new File(dest, f.getName());
          if (copyFile(f, destFile)) {
            f.delete();
          }
        }
      }
    }
  }

  /**
   * Alle Daten aus einem Verzeichnis asynchron in ein anderes kopieren.
   * @param src   Quellverzeichnis.
   * @param dest  Zielverzeichnis.
   * @param exclude Dateien, deren Name diese Zeichenkette enthält, werden übersprungen.
   * @param bfm Zum asynchronen Kopieren.
   */
  public static void copyFolderContentSilently( File src, File dest, String exclude, BackgroundFileCopy bfm ) {
    File[] files = src.listFiles();
    if(files == null) return;
    for(File f:files) {
      if( f.isDirectory() ) {
        File targetFolder = new File(dest, f.getName());
        targetFolder.mkdirs();
        copyFolderContentSilently(f, targetFolder, exclude, bfm);
      } else {
        // Files are only queued here. The end marker is not added, so the copy thread keeps
        // waiting until the caller calls addFile(null).
        if((exclude.length() == 0) || (! f.getName().contains(exclude))) {
          File destFile = new File(dest, f.getName());
          bfm.addFile(new BackgroundFileCopy.FilePair(f, destFile));
        }
      }
    }
  }


  /**
   * Rekursives löschen aller Dateien in einem Verzeichnis und danach des
   * Verzeichnisses selbst.
   *
   * @param path Verzeichnis
   */
  public static void deleteFolderContent( File path ) {
    File[] files = path.listFiles();
    if (files == null) {
		return;
	}
    // Depth first: File.delete fails on a non-empty directory, so children go before their parent.
    for(File f : files) {
      if (f.isDirectory()) {
        deleteFolderContent(f);
        f.delete();
      } else {
        f.delete();
      }
    }
    // The directory itself is removed last, after its contents.
    if (path.exists()) {
		path.delete();
	}
  }

  /**
    * Daten in eine Datei schreiben.
    *
    * @param in       InputStream, aus der die Daten gelesen werden.
    * @param outFile  File, in die geschrieben wird.
    */
  public static void toFile (InputStream in, File outFile){
    // The copy is byte by byte through buffers. Errors are only logged, so the caller gets no
    // signal of failure.
    BufferedInputStream bufIn = new BufferedInputStream(in);
    BufferedOutputStream bufOut = null;
    try {
      bufOut = new BufferedOutputStream(new FileOutputStream(outFile));
      int read;
      while((read = bufIn.read()) != -1) {
		bufOut.write(read);
	}
      bufIn.close();
      bufOut.close();
    } catch (FileNotFoundException ex) {
      Logger.getLogger(FileUsage.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IOException ex) {
      Logger.getLogger(FileUsage.class.getName()).log(Level.SEVERE, null, ex);
    } finally {
      try { bufIn.close(); } catch (IOException ex) {}
      try { if (bufOut != null) bufOut.close(); } catch (IOException ex) {}
    }
  }

  /**
   * Liest die Bytes aus einer Datei und gibt diese als ein Byte-Array zurück.
   *
   * @param file
   *            Die Datei die eingelesen werden soll.
   * @return Die Bytes der Datei.
   * @throws IOException
   *             Tritt in mehreren Fällen auf: Datei kann nicht gelesen werden,
   *             Datei existiert nicht usw.
   */
  public static byte[] readFile(File file) throws IOException {
     // The whole file is held in memory. Any IOException reaches the caller.
     FileInputStream in = new FileInputStream(file);
     ByteArrayOutputStream tmp = new ByteArrayOutputStream();
     byte[] buff = new byte[20*1024];
     int n;
     try {
       while ((n = in.read(buff)) != -1)
          tmp.write(buff, 0, n);
     } finally {
       in.close();
     }
     byte[] retVal = tmp.toByteArray();
     tmp.close();
     return retVal;
  }
}
