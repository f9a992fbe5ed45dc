/*
 * Abstract base for picture-matching exercises. It reads the right answer index, the delays, and
 * each choice's text and sound from resources. It then shuffles the choices while tracking where
 * the right one lands, and places a locked picture button in the first row of a 0.65 vertical
 * split. Subclasses fill the second row and depend on choices and nRightAnswer keeping their
 * shuffled values after this method.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.ogg.Sound;

import java.util.Date;
import java.util.Random;

public abstract class MatchPicture extends BaseExercise {
	protected Button thePicture;
	Choice[] choices = null;
	
	protected int nRightAnswer= -1;
	protected long delayShowPictures = 0;
	protected long delayHideText = 0;
	
	protected class Choice {
		public String text;
		public Sound sound;
	}

	@Override
	protected LayoutContainer createChildPanel() {
		LayoutContainer tmpPanel = new LayoutContainer();
		tmpPanel.setMargin(new InsetsD (20));
		tmpPanel.setLayout(FleppoLayout.splitQuotaY(0.65));
		
        // rightAnswer must be a decimal integer, or parseInt throws NumberFormatException. It
        // indexes choices in resource order until the shuffle moves it.
        this.nRightAnswer = Integer.parseInt(rightAnswer);

        // delayShowStart is required, while delayHideText stays 0 when it is absent.
        this.delayShowPictures = Long.parseLong(resources.getString("delayShowStart"));
        if (resources.hasProperty("delayHideText"))
        	this.delayHideText = Long.parseLong(resources.getString("delayHideText"));
        
       	choices = new Choice[resources.getCount("Choice")];
		for (int i=0;i<choices.length;i++) {
			String prefix = "Choice["+i+"]";
			choices[i] = new Choice();
			choices[i].sound = resources.getSound (prefix + "#hover.help-sound");
			choices[i].text = resources.getString (prefix + ".text");
		}
		
		//shuffle the choices, keeping track of the right answer's position
		Random random = new Random (new Date ().getTime());
		Choice temp;
		// Each pass swaps slot 0 with a random slot and moves the tracked index along: if the
		// right answer sat at index it goes to 0, and if it sat at 0 it goes to index. For
		// example, with the right answer at 2, drawing 2 moves it to 0, and then drawing 1 moves
		// it to 1. The loop runs n squared passes, which is 9 for three choices.
		for (int i=0;i<choices.length*choices.length;i++) {
			int index = random.nextInt(choices.length);
			if (index == nRightAnswer)
				nRightAnswer = 0;
			else if (0 == nRightAnswer)
				nRightAnswer = index;
			
			temp = choices[0];
			choices[0] = choices[index];
			choices[index] = temp;
		}
		thePicture = new Button (new ElementResources(this.resources, "pic"));
		thePicture.setNormalBorder(emptyBorder);
		thePicture.setLock(true);
		tmpPanel.add(thePicture, "0,0");

		return tmpPanel;
	}

	@Override
	protected void enqueueRightAnswerSound() {
		// Uses the shuffled index, so the right sound matches the right choice wherever it landed.
		playerqueue.enqueueSound(choices[nRightAnswer].sound);
	}
	
	@Override
	protected void SoundsStarted() {
	}

}
