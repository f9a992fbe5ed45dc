package de.mimeren.fleppo.player;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.datafile.DataFileManager;
import de.mimeren.fleppo.player.panel.elements.Button;

import javax.swing.JOptionPane;

import org.junit.Test;

/** The real start: the sample data file has no valid hash, so the check stops the program. */
public class LicenceCheckTest {

    @Test
    public void startShowsTheMenuThenStopsAtTheDataFileCheck() throws Exception {
        prepare("sample");
        trapExit();
        FleppoPlayerApp.main(new String[] {"-w"});
        assertNotNull(find(Button.class, b -> "Hören".equals(b.getText())));
        JOptionPane message = find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains("Datendatei ist korrupt"));
        assertEquals(JOptionPane.ERROR_MESSAGE, message.getMessageType());
        answer("OK");
        waitFor(() -> exitStatus != null, 10000);
        assertFalse(FleppoPlayerApp.getApplication().getDataFileManager().getValidationCode() == DataFileManager.ValidationState.Success);
    }
}
