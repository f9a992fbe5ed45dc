/*
 * Turns logged warnings and severe errors into Swing dialogs and ends the program when needed. A
 * WARNING asks whether to continue, a SEVERE only announces the shutdown, and INFO or any other
 * level is dropped without a dialog. When the program is to end, the message and the complete
 * stack trace are first written to a timestamped file in the application data directory, then the
 * application is forced to exit. The dialog shows at most five stack frames and builds its text
 * with SimpleFormatter.formatMessage, which fills in the record's parameters.
 */
package de.mimeren.fleppo.player.helpers;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.lang.Language;
import de.mimeren.tools.os.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Java Logging Handler, der die Fehlermeldung in eine Benutzerfreundliche
 * Meldung verpackt.
 */
public class DialogExceptionHandler extends Handler {

    @Override
    public void publish(LogRecord record) {

        // ignoriere Informationen
        if(record.getLevel() == Level.INFO)
            return;

        // Default text, used when the record carries no message or an empty one.
        String message = "(Keine weiteren Informationen)";
        if(record.getMessage() != null && record.getMessage().length() > 0)
            message = new SimpleFormatter().formatMessage(record);

        message = "Es wurde ein Fehler festgestellt.\n" + message;

        // Stacktrace bauen
        String exc = "";
        if(record.getThrown() != null) {
            exc = "\nAusname:\n" + record.getThrown().toString() + "\n\nStacktrace:\n";
            // Stops after five frames to keep the dialog short; the log file written below gets
            // every frame.
            for(int i = 0; i < record.getThrown().getStackTrace().length && i < 5; i ++) {
                StackTraceElement element = record.getThrown().getStackTrace()[i];
                exc += element.toString() + "\n";
            }

        }

        boolean exit = false;
        if(record.getLevel() == Level.WARNING) {
            // Any answer other than Yes, including closing the dialog, counts as a request to
            // exit.
            exit = JOptionPane.showConfirmDialog(null, message + "\n" + exc + "\n" + Language.get(Language.LANG_QUESTION_CONTINUE_PROGRAM),
                    Language.get(Language.LANG_WARNING), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION;
        }
        else if(record.getLevel() == Level.SEVERE) {
            // A SEVERE record never offers a choice: the dialog only informs, and exit is set
            // right after it.
            JOptionPane.showMessageDialog(null, message + "\n" + exc + "\n" + Language.get(Language.LANG_EXITING_PROGRAM),
                    Language.get(Language.LANG_ERROR), JOptionPane.ERROR_MESSAGE);
            exit = true;
        }
        else
            return;

        if(exit) {

            // Stacktrace in Logfile schreiben
            try {
                // Datei erzeugen
                GregorianCalendar now = new GregorianCalendar();
                // The name comes from the locale's long date-time format, so its exact text
                // depends on the locale; spaces become dashes here.
                String f = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(now.getTime()).replace(" ", "-");
                // Commas are removed and colons become dashes, so a name built from a time such as
                // 15:07:12 stays valid on file systems that reject colons.
                f = ("stacktrace_"+ f + ".log").replace(",", "").replace(":", "-");
                File file = new File(FileUtils.getInstance().getApplicationDataPath(), f);

                BufferedWriter writer = new BufferedWriter(new FileWriter(file));

                // Stacktrace rausschreiben
                writer.write(message + "\n");
                if(record.getThrown() != null) {
                    for(StackTraceElement element : record.getThrown().getStackTrace())
                        writer.write(element.toString() + "\n");
                }

                writer.close();
            } catch (IOException ex) {
                // FINER is neither WARNING nor SEVERE, so this handler shows no dialog for its own
                // write failure, and the exit below still happens.
                Logger.getLogger(DialogExceptionHandler.class.getName()).log(Level.FINER, "Fehler beim Schreiben des Stacktraces", ex);
            }

            // Runs whether or not the log file could be written.
            FleppoPlayerApp.getApplication().forceExit(new EventObject(this));
        }
    }

    /**
     * Nothing to flush or close: each record opens and closes its own writer.
     */
    @Override
    public void flush()
    { }

    @Override
    public void close() throws SecurityException
    { }
}
