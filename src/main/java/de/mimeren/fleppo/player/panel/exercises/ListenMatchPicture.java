/*
 * Builds a listening exercise on the picture layout of its parent class. Under the picture, each
 * shuffled choice gets a column with a sound button that plays that choice's sound and an option
 * button below it. The option at the right answer's index fires a success event and every other
 * option fires a fail event; both do so only while status is STAT_NULL, and only after stopping
 * the player queue. When the panel is removed from its ancestors, those click listeners are
 * detached. showSolution animates the right sound button's background and locks every option
 * button.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.SoundButton;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.exercises.animation.Animator;
import de.mimeren.fleppo.player.panel.exercises.animation.BackgroundAnimation;
import de.mimeren.tools.gui.layouts.FleppoLayout;

import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class ListenMatchPicture extends MatchPicture {
	
	private SoundButton[] soundButtons = null; 
	private Button[] optionButtons = null;
	
	@Override
	protected LayoutContainer createChildPanel() {
		// The parent has already parsed nRightAnswer and shuffled choices at this point, so both
		// must be read only after this call.
		LayoutContainer tmpPanel = super.createChildPanel();
		LayoutContainer pChoices = new LayoutContainer(new ElementResources(resources, "childpanel"));
		// There are two more cells than choices, which leaves the first and last cells empty. With
		// 3 choices there are 5 cells, and the choices fill cells 1 to 3.
		pChoices.setLayout( FleppoLayout.splitHorizantally(choices.length + 2));
		
		soundButtons = new SoundButton [choices.length];
		optionButtons = new Button [choices.length];
		
        ElementResources buttonres = new ElementResources(resources, "optionButton");
        // The right button gets one shared listener and every other button gets the other. Both
        // ignore clicks once status has left STAT_NULL, so only the first answer counts, and both
        // stop queued playback before reporting.
        ElementAdapter elSuccess = new ElementAdapter (){
            @Override
            public void elementClicked(Element element) {
            	if (status != STAT_NULL)
            		return;
            	playerqueue.stop();
            	fireSuccessEvent ();
            };
        };
        ElementAdapter elFail = new ElementAdapter (){
            @Override
            public void elementClicked(Element element) {
            	if (status != STAT_NULL)
            		return;
            	playerqueue.stop();
            	fireFailEvent ();            	
            };
        };        
        
		for (int i=0;i<choices.length;i++) {
			optionButtons[i] = new Button (buttonres);
			soundButtons[i] = new SoundButton (choices[i].sound, SoundButton.AnimationType.SMILEY);
			soundButtons[i].setNormalBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			optionButtons[i].setNormalBorder(BorderFactory.createEmptyBorder(0, 0, 7, 0));
			// nRightAnswer is the index after the shuffle, so it points at the button built for
			// the right choice in this same loop.
			if (nRightAnswer == i)
				optionButtons[i].addElementListener(elSuccess);
			else
				optionButtons[i].addElementListener(elFail);
		}
		addAncestorListener(new AncestorListener () {

			public void ancestorAdded(AncestorEvent event) {
				// nothing
			}

			public void ancestorMoved(AncestorEvent event) {
				// nothing
			}

			// Each button was given only one of the two listeners, so removing both lets the loop
			// skip any check of which one it holds.
			public void ancestorRemoved(AncestorEvent event) {
				for (int i=0;i<optionButtons.length;i++) {
					optionButtons[i].removeElementListener(elFail);
					optionButtons[i].removeElementListener(elSuccess);
				}
			}
			
		});
			
		LayoutContainer cSoundAndOption;
		
		for (int i=0;i<choices.length;i++) {
			cSoundAndOption = new LayoutContainer();
			// Each choice column puts its sound button in the first row and its option button in
			// the second row, split at a 0.6 quota.
			cSoundAndOption.setLayout(FleppoLayout.splitQuotaY(0.6));
			cSoundAndOption.add(soundButtons[i], "0,0");
			cSoundAndOption.add(optionButtons[i], "0,1");
			pChoices.add(cSoundAndOption, Integer.toString(1+i) + ",0" );
		}
		// The choices go in the second row of the parent's 0.65 vertical split, below the picture.
		tmpPanel.add(pChoices, "0,1");
		return tmpPanel;
	}
	
    /**
     * Queues every choice sound in the shuffled order in which the choices appear on screen.
     */
    public void enqueueChildSounds(){
		for (Choice choice : choices)
			playerqueue.enqueueSound(choice.sound);
    }
	
	@Override
	protected void updateBorderStatus() {
	}

	@Override
	protected void childReset() {
	}

	@Override
	public void showSolution() {
		// The background animation is given a two-image array: the green image and a null second
		// entry.
		Image[] images = new Image[2];
		images[1] = null;

		images[0] = resources.getImage("smoothgreen");
		Animator pictureAnimator = new Animator(soundButtons [nRightAnswer]);
		pictureAnimator.addAnimation(new BackgroundAnimation(images, 300, 2100));
		pictureAnimator.startAnimation();
		
		// Locking all option buttons ends input once the solution is shown. The right one then
		// shows its hover picture in place of its normal picture.
		for (int i=0;i<optionButtons.length;i++) {
			optionButtons[i].setLock(true);
		}
		optionButtons[nRightAnswer].setPicture(optionButtons[nRightAnswer].getHoverPicture());
	}

	@Override
	protected void SoundsFinished() {
	}

}
