package de.mimeren.fleppo.player.datafile;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.FleppoPlayerApp;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Test;

/** The updater's own hash check: an old data file without a valid hash stops the program. */
public class OldDataFileCheckTest {

    @Test
    public void theStartStopsAtTheHashCheckOfAnOldDataFile() throws Exception {
        prepare("old-v2");
        trapExit();
        FleppoPlayerApp.main(new String[] {"-w"});
        find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains("Es wurde ein Fehler festgestellt"));
        answer("OK");
        waitFor(() -> exitStatus != null, 10000);
        assertEquals(2, DataFile.getDatafileVersion(new File(WORK, "old-v2.flp")));
    }
}
