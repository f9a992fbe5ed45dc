package de.mimeren.fleppo.lib.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs external commands.
 */
public class ProcessHelper {

    /**
     * Runs the command and returns the lines it prints; an empty list when it cannot be run.
     */
    public static List<String> readCommand(String command) {
        List<String> lines = new LinkedList<String>();
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            process.waitFor();
        } catch (IOException ex) {
            Logger.getLogger(ProcessHelper.class.getName()).log(Level.INFO, "Command failed: " + command, ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return lines;
    }
}
