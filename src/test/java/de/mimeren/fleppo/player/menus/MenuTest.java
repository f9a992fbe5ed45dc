package de.mimeren.fleppo.player.menus;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.panel.elements.Button;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    static FleppoPlayerApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        app = start(false, "-w");
    }

    static Button button(String text) throws InterruptedException {
        return find(Button.class, b -> text.equals(b.getText()));
    }

    @Test
    public void navigatesToTheDifficultiesAndBackThenEnds() throws Exception {
        click(button("Lesen"));
        click(button("Wort lesen"));
        assertNotNull(button("Leicht"));
        assertNotNull(button("Schwer"));
        click(button("Zurück"));
        assertNotNull(button("Richtiges Wort"));
        click(button("Zurück"));
        click(button("Beenden"));
        answer("Yes", "Ja");
        waitFor(() -> statistics("SELECT event_code FROM statistics").contains("PLAYER_END"), 10000);
    }
}
