/*
 * Shows the right answer's text in a white single-line box above the answer buttons built by Word.
 * Clicking the box plays rightSound at once through the Player singleton, not through the player
 * queue. The queued child sound is the right button's help hover sound.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.tools.gui.layouts.CenterContainer;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.ogg.Player;

import java.awt.Color;

public class ListenWord_Text extends Word {

	private SingleLineText exerciseText;

	@Override
	protected LayoutContainer createChildPanel() {
		LayoutContainer resultPanel = super.createChildPanel();
		LayoutContainer panel = new LayoutContainer();		

		panel.setLayout(FleppoLayout.HorizontalSpacer(0.2));
		exerciseText = new SingleLineText ();
		// Copies the label of the button at nRightAnswer, so the base panel must have built
		// buttons and set nRightAnswer before this line runs.
		exerciseText.setText(buttons[nRightAnswer].getText());
		exerciseText.setMargin(textMargin);
		exerciseText.setBackground(Color.white);
		
		exerciseText.addElementListener(new ElementAdapter () {
			public void elementClicked(Element element) {
				Player.getInstance().play(rightSound);
			}
		});
		panel.add(new CenterContainer(exerciseText, true), "1,0");
		resultPanel.add(panel, "0,0");

		return resultPanel;
	}

	@Override
	public void enqueueChildSounds() {
		playerqueue.enqueueSound(buttons[nRightAnswer].getHelpHoverSound());
	}

}
