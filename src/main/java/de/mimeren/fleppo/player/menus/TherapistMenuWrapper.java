/*
 * Embeds a TherapistMenu in a CenteredMenu with the given title and return caption, and passes
 * each launch command to the inherited onActionPerformed.
 */
package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.player.panel.elements.Button;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

public class TherapistMenuWrapper extends CenteredMenu {

    public TherapistMenuWrapper(String mainTitle, String returnCaption, Map<Button,List<MenuBuilder.Difficulty>> exerciseButtons) {
        super();

        this.setTitle(mainTitle);
        this.setReturnCaption(returnCaption);

        TherapistMenu tm = new TherapistMenu(exerciseButtons);
        // The start button's command string, in the form exercise:type=...:difficulty=..., is
        // forwarded unchanged.
        tm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TherapistMenuWrapper.this.onActionPerformed(e.getActionCommand());
            }
        });
        this.setMenuContainer(tm);

    }

}
