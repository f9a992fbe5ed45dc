/*
 * Abstract adapter with empty bodies for the yes, no and question-mark callbacks, so a subclass
 * overrides only the ones it needs.
 */
package de.mimeren.fleppo.player.panel.elements.helpers;

import de.mimeren.fleppo.player.panel.elements.YesNoQuestionButton;

public abstract class YesNoQuestionmarkStateChangeAdapter implements YesNoQuestionmarkStateChangeListener {

    public void OnYesSelected(YesNoQuestionButton button) {
    }

    public void OnNoSelected(YesNoQuestionButton button) {
    }

    public void OnQuestionmarkSelected(YesNoQuestionButton button){
    }
}
