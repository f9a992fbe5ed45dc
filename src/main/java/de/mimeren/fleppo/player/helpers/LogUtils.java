/*
 * Packs every regular file in the application data directory into one gzip-compressed file. Each
 * file is written as a header line "=== name" followed by its lines, re-encoded as UTF-8 with "\n"
 * endings, so the result is a single plain-text stream once unzipped. A file that fails to read is
 * skipped after whatever lines it already gave; only a failure on the output itself is logged.
 */
package de.mimeren.fleppo.player.helpers;

import de.mimeren.tools.os.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

/**
 * Hilfsmethoden um Logs zu erzeugen
 */
public final class LogUtils {

    private LogUtils() {}

    /**
     * Packt alle Logdateien in eine Datei
     * @param outFile Zieldatei
     */
    public static void createLogPackage(File outFile) {

        File appPath = new File(FileUtils.getInstance().getApplicationDataPath());

        GZIPOutputStream out = null;

        try {

            out = new GZIPOutputStream(new FileOutputStream(outFile));

            // alle Log Dateien packen
            for (File logFile : appPath.listFiles()) {
                // Subdirectories are skipped; only files directly in the data directory are
                // packed.
                if (!logFile.isFile()) {
                    continue;
                }

                BufferedReader in = null;
                try {
                    in = new BufferedReader(new FileReader(logFile));

                    // The header separates the files in the combined stream, since they are simply
                    // appended one after another.
                    out.write("=== ".getBytes("UTF-8"));
                    out.write((logFile.getName() + "\n").getBytes("UTF-8"));

                    String line = null;
                    // readLine strips line terminators, so each line gets a "\n" whatever the file
                    // used before.
                    while ((line = in.readLine()) != null) {
                        out.write((line + "\n").getBytes("UTF-8"));
                    }

                } catch (IOException ex) {
                } finally {
                    try {
                        in.close();
                    } catch (Exception ex) {
                    }
                }
            }

        } catch (IOException ex) {
            // Failure to create or write the output file is logged at INFO only, so the caller
            // still gets back a partial or empty file.
            Logger.getLogger(Logger.class.getName()).log(Level.INFO, "Konnte Log-Package nicht erstellen!", ex);
        } finally {

            // Closing writes the gzip trailer; without it the output would not be a complete gzip
            // file.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(Logger.class.getName()).log(Level.INFO, null, ex);
            }
        }

    }
}
