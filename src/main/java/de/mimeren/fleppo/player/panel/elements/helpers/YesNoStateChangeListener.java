/*
 * Listener notified with the YesNoButton when its yes or no state is selected.
 */
package de.mimeren.fleppo.player.panel.elements.helpers;

import de.mimeren.fleppo.player.panel.elements.YesNoButton;

import java.util.EventListener;

public interface YesNoStateChangeListener extends EventListener {

    void OnYesSelected(YesNoButton button);

    void OnNoSelected(YesNoButton button);
}
