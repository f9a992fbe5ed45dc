/*
 * Abstract adapter with empty yes and no callbacks, so a subclass overrides only the one it needs.
 */
package de.mimeren.fleppo.player.panel.elements.helpers;

import de.mimeren.fleppo.player.panel.elements.YesNoButton;

public abstract class YesNoStateChangeAdapter implements YesNoStateChangeListener {

    @Override
    public void OnNoSelected(YesNoButton button) {
    }

    @Override
    public void OnYesSelected(YesNoButton button) {
    }
}
