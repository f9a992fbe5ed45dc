/*
 * Places a speaker sound button for the right sound above the answer buttons built by Word, and
 * queues that same sound as this exercise's child sound.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.SoundButton;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.tools.gui.layouts.FleppoLayout;

import info.clearthought.layout.TableLayout;

public class ListenWord_Sound extends Word {

	SoundButton exerciseSound;
	
	@Override
	protected LayoutContainer createChildPanel() {
		LayoutContainer resultPanel = super.createChildPanel();
		LayoutContainer panel, cExercisetext;
		panel = new LayoutContainer ();
		cExercisetext = new LayoutContainer();
		// The layout has one filling column over two rows: the spacer panel fills the first row
		// and a 10-pixel gap follows.
		cExercisetext.setLayout(new TableLayout (new double[][]{
				{TableLayout.FILL},
				{TableLayout.FILL,10,}
		}));
		panel.setLayout(FleppoLayout.HorizontalSpacer(0.2));
		exerciseSound = new SoundButton (rightSound, SoundButton.AnimationType.SPEAKER);
		panel.add(exerciseSound, "1,0");
		cExercisetext.add(panel, "0,0");
		resultPanel.add(cExercisetext, "0,0");
		// Each answer button's help hover sound is registered with the speaker button. The buttons
		// must already exist from the super call.
		for (Button button : buttons)
			exerciseSound.registerSound(button.getHelpHoverSound());
		return resultPanel;
	}

	@Override
	public void enqueueChildSounds() {
		// Reads the sound back from the speaker button, which holds rightSound.
		playerqueue.enqueueSound(exerciseSound.getSound());
	}

}
