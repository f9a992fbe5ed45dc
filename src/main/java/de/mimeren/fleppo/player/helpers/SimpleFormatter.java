/*
 * Formats a log record as one line: logger name, localized level, current thread name, today's
 * date and the record's time, then the message with each {i} replaced by the i-th parameter. The
 * parameters are put in by plain string replacement before MessageFormat runs, so message text is
 * never read as a pattern.
 */
package de.mimeren.fleppo.player.helpers;

import java.text.MessageFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Einfaches Log-Format um Loggerinformationen in lesbaren String umzuwandeln.
 */
public class SimpleFormatter extends Formatter {

    /**
     * The time uses a 12-hour clock with no AM/PM marker, so 15:07:12 prints as 3:07:12.
     */
    private static final MessageFormat messageFormat =
        new MessageFormat("{0}[{1}|{2}|{3}|{4,date,h:mm:ss}]: {5} \n");
    
    @Override
    public String format(LogRecord record) {
        Object[] arguments = new Object[6];
        
        String longName = "";

        // ohne Wirkung: longName ist leer und das Ergebnis von replace wird verworfen
        if (longName.contains("de.mimeren.fleppo.player")) {
            longName.replace("de.mimeren.fleppo.player", "de.mimeren.");
        }
        arguments[0] = record.getLoggerName();
        arguments[1] = record.getLevel().getLocalizedName();
        arguments[2] = Thread.currentThread().getName();
        // The date is read from the calendar when formatting, not from the record; the month gets
        // +1 because Calendar counts months from zero.
        arguments[3] = GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_MONTH) + "." +
                                          (GregorianCalendar.getInstance().get(GregorianCalendar.MONTH) + 1) + "." +
                                          GregorianCalendar.getInstance().get(GregorianCalendar.YEAR);
        arguments[4] = new Date(record.getMillis());

        arguments[5] = record.getMessage();
        if (record.getParameters()!= null)
            for(int i=0;i<record.getParameters().length;i++)
            {
                Object o = record.getParameters()[i];
                if (o == null) o = "null";
                // A null parameter is printed as "null"; e.g. "Lade Klasse: {0}" with parameter
                // Foo becomes "Lade Klasse: Foo".
                arguments[5] = ((String)arguments[5]).replace("{" + i + "}", o.toString());
            }
        return messageFormat.format(arguments);
    }
}
