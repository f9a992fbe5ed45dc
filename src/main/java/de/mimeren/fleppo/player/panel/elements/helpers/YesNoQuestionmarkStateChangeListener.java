/*
 * Listener notified with the YesNoQuestionButton when its yes, no or question-mark state is
 * selected.
 */
package de.mimeren.fleppo.player.panel.elements.helpers;

import de.mimeren.fleppo.player.panel.elements.YesNoQuestionButton;

import java.util.EventListener;

public interface YesNoQuestionmarkStateChangeListener extends EventListener {

    void OnYesSelected(YesNoQuestionButton button);

    void OnNoSelected(YesNoQuestionButton button);

    void OnQuestionmarkSelected(YesNoQuestionButton button);
}
