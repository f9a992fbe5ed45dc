/*
 * Stores statistic events as text lines, one event per line: the timestamp in ms, the event code
 * name, then the parameters, separated by "||". openFile returns a writer that appends to the file
 * and starts each session with a VERSION line; log checks the parameter count and classes against
 * the EventCode's declared classes. read returns a reader that opens the file at once and reads
 * one line ahead. Every iterator it hands out shares that reader and the look-ahead line, so a
 * second traversal continues where the first stopped rather than restarting.
 */
package de.mimeren.fleppo.player.statistics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileDataStore {

    private FileDataStore() {
    }

    /**
     * If the file is missing, the error is logged, reader stays null and nextLine stays null, so
     * traversal yields nothing.
     */
    public static DataStoreReader read(final File file) {
        return new DataStoreReader() {

            private BufferedReader reader = null;
            // Line read ahead but not yet returned; null marks the end of the data.
            private String nextLine = null;
            {
                try {
                    reader = new BufferedReader(new FileReader(file));
                    nextLine = reader.readLine();
                    // An empty file is closed at once because nothing will be iterated.
                    if (nextLine == null) {
                        closeReader();
                    }
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(FileDataStore.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(FileDataStore.class.getName()).log(Level.SEVERE, null, ex);
                    closeReader();
                }
            }

            // Called at the end of the data and after read errors; a null reader means the file
            // never opened.
            private void closeReader() {
                if (reader == null) {
                    return;
                }
                try {
                    reader.close();
                } catch (IOException ex) {
                    Logger.getLogger(FileDataStore.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            @Override
            public Iterable<StatisticEntry> traverseAll() {
                return new Iterable<StatisticEntry>() {

                    @Override
                    public Iterator<StatisticEntry> iterator() {
                        return new Iterator<StatisticEntry>() {

                            @Override
                            public boolean hasNext() {
                                return nextLine != null;
                            }

                            @Override
                            public StatisticEntry next() {
                                // Past the end, next returns null instead of throwing.
                                if (nextLine == null) {
                                    return null;
                                }

                                long timestamp = 0;
                                long difference = 0;
                                EventCode code = null;
                                List<Object> parameter = new LinkedList<Object>();
                                // For example, "1000||USER_CHANGE||Testuser||123+555" splits into
                                // four parts. The negative limit keeps trailing empty strings, so an
                                // empty last parameter is kept.
                                String[] nextParts = nextLine.split(FileDataStore.seperatorRegEx, -1);
                                // A line without a separator makes nextParts[1] throw
                                // ArrayIndexOutOfBoundsException, and a non-numeric first field
                                // makes parseLong throw NumberFormatException.
                                timestamp = Long.parseLong(nextParts[0]);
                                // The second field must exactly match an EventCode constant name,
                                // or valueOf throws IllegalArgumentException.
                                code = EventCode.valueOf(nextParts[1]);
                                for (int i = 2; i < nextParts.length; i++) {
                                    // Parameters come back as strings; a null logged by the writer
                                    // returns as the text "null".
                                    parameter.add(nextParts[i]);
                                }
                                StatisticEntry entry = new StatisticEntry(code, timestamp, parameter.toArray(
                                        new String[parameter.size()]));
                                try {
                                    // Reading one line ahead lets hasNext answer without I/O.
                                    nextLine = reader.readLine();
                                    if (nextLine == null) {
                                        closeReader();
                                    }
                                } catch (IOException ex) {
                                    Logger.getLogger(FileDataStore.class.getName()).log(Level.SEVERE, null, ex);
                                    // A read error ends the traversal.
                                    nextLine = null;
                                    closeReader();
                                }
                                return entry;
                            }

                            @Override
                            public void remove() {
                            }
                        };
                    }
                };
            }

            @Override
            public Iterable<StatisticEntry> traverse(EnumSet<EventCode> codes) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }

    /**
     * Append mode keeps earlier sessions, and each opened writer first logs VERSION with
     * VERSION_NR.
     */
    public static DataStoreWriter openFile(final File file) {
        return new DataStoreWriter() {

            BufferedWriter writer = null;

            {
                try {
                    writer = new BufferedWriter(new FileWriter(file, true));
                    log(EventCode.VERSION, EventCode.VERSION_NR);
                } catch (IOException ex) {
                    // On failure writer stays null, so log and flush do nothing.
                    Logger.getLogger(FileDataStore.class.getName()).log(Level.INFO,
                            "Statistikdatei konnte nicht geöffnet werden!", ex);
                }
            }

            @Override
            public void log(EventCode eventCode, Object... parameters) {
                if (writer == null) {
                    return;
                }

                Class[] paramTypes = eventCode.parameters;
                // The argument count must match the code's declared classes; for example,
                // USER_CHANGE needs exactly two.
                if (paramTypes.length != parameters.length) {
                    throw new IllegalArgumentException("Wrong amount of parameters submitted!");
                }
                //write parameters separated with seperator
                try {
                    StringBuilder line = new StringBuilder();
                    line.append(Long.toString(System.currentTimeMillis()));
                    line.append(FileDataStore.seperator);
                    line.append(eventCode.toString());
                    // An event without parameters ends right after its name, for example
                    // "<millis>||PLAYER_START".
                    if (parameters.length > 0) {
                        line.append(FileDataStore.seperator);
                    }
                    for (int i = 0; i < parameters.length; i++) {
                        Class expected = paramTypes[i];
                        // A null counts as the expected class, so it passes. Otherwise the classes
                        // must be identical, so an instance of a subclass is rejected.
                        Class actual = parameters[i] == null ? expected : parameters[i].getClass();
                        if (actual != expected) {
                            throw new IllegalArgumentException("Parameter at index " + i + " has wrong type "
                                    + actual.getSimpleName() + ". Expected class: " + expected.getSimpleName());
                        }
                        String parameterString = parameters[i] == null ? "null" : parameters[i].toString();
                        // A separator inside a value would shift the fields when the line is split
                        // back, so it is rejected.
                        if (parameterString.contains(FileDataStore.seperator)) {
                            throw new IllegalArgumentException("Parameters must not contain: "
                                    + FileDataStore.seperator);
                        }
                        line.append(parameterString);
                        // No separator follows the last parameter; USER_CHANGE with "Testuser" and
                        // "123+555" gives "<millis>||USER_CHANGE||Testuser||123+555".
                        if (i < parameters.length - 1) {
                            line.append(FileDataStore.seperator);
                        }
                    }
                    // The writer is buffered, so the line is only sure to reach the file after
                    // flush.
                    writer.write(line.toString());
                    writer.newLine();
                } catch (IOException ex) {
                    Logger.getLogger(FileDataStore.class.getName()).log(Level.SEVERE, "Schreibfehler", ex);
                }
            }

            @Override
            public void flush() {
                if (writer == null) {
                    return;
                }
                try {
                    writer.flush();
                } catch (IOException ex) {
                    Logger.getLogger(FileDataStore.class.getName()).log(Level.INFO,
                            "Error writing cache to IO-Device", ex);
                }
            }
        };
    }
    private final static String seperator = "||";
    /**
     * The same separator as a regex; a bare | means alternation in split, so each bar sits in a
     * character class.
     */
    private final static String seperatorRegEx = "[|][|]";

    /**
     * Writes a sample log to test.dat in the working directory and prints that file's absolute
     * path.
     */
    public static void main(String[] args) {
        DataStoreWriter writer = FileDataStore.openFile(new File("test.dat"));
        System.out.println(new File("test.dat").getAbsolutePath());
        writer.log(EventCode.PLAYER_START);
        writer.log(EventCode.USER_CHANGE, "Testuser", "123+555");
        writer.log(EventCode.PLAYER_END);
        writer.flush();
    }
}
