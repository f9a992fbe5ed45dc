/*
 * Builds a centred menu with a title, a return caption and a single column of buttons. The column
 * has at least five grid rows, and for one to three buttons transparent filler panels take up the
 * leading slots. Every button is registered with the `CenteredMenu` base class, and the column is
 * placed in the middle cell of a horizontal spacer layout.
 */
package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.tools.gui.layouts.FleppoLayout;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class VerticalMenu extends CenteredMenu {
    public VerticalMenu(String title, String returnCaption, Button... buttons) {
        setTitle(title);
        setReturnCaption(returnCaption);
        final JPanel buttonContainer = new JPanel();
        buttonContainer.setOpaque(false);
        // A single column with at least five rows, so a few buttons keep the same row height as a
        // full menu. With one button, the two fillers take rows 0 and 1 and the button takes row
        // 2.
        buttonContainer.setLayout(new GridLayout(Math.max(5, buttons.length), 1, 10, 10));

        // create glue panels between buttons
        JPanel[] panels = new JPanel[2];
        for (int i = 0; i < panels.length; i++) {
            panels[i] = new JPanel();
            panels[i].setOpaque(false);
        }

        switch (buttons.length) {
            case 1:
                buttonContainer.add(panels[0]);
                buttonContainer.add(panels[1]);
                buttonContainer.add(buttons[0]);
                break;
            case 2:
                buttonContainer.add(panels[0]);
                buttonContainer.add(buttons[0]);
                buttonContainer.add(panels[1]);
                buttonContainer.add(buttons[1]);
                break;
            case 3:
                // Three buttons get one leading filler and then fall through to add all buttons,
                // filling rows 0 to 3.
                buttonContainer.add(panels[0]);
                // fall through
            default:
                for (Button b : buttons) {
                    buttonContainer.add(b);
                }
                break;
        }

        for (Button b : buttons) {
            registerButton(b);
        }

        // The column goes into cell "1,0", between the spacer margins on either side.
        final JPanel menuContainer = new JPanel(FleppoLayout.HorizontalSpacer(0.15));
        menuContainer.setOpaque(false);
        menuContainer.add(buttonContainer, "1,0");
        setMenuContainer(menuContainer);
    }

}
