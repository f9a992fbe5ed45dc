/*
 * Reading variant of the picture match. The shuffled choice texts appear as white text boxes in a
 * grid below the picture. Clicking the box built at nRightAnswer fires success and any other box
 * fires fail, both only while status is STAT_NULL. Hovering plays the matching choice sound when
 * help is allowed or an answer has been given. All boxes share one mouse listener, which is
 * reattached or detached as the panel joins or leaves a window hierarchy. showSolution runs a
 * green border animation on the right box, and updateBorderStatus sets hover and right-answer
 * borders from status and help.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.fleppo.player.panel.exercises.animation.AnimationAdapter;
import de.mimeren.fleppo.player.panel.exercises.animation.Animator;
import de.mimeren.fleppo.player.panel.exercises.animation.BorderAnimation;
import de.mimeren.tools.gui.layouts.CenterContainer;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.ogg.Player;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Timer;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class ReadMatchPicture extends MatchPicture {
	
	private boolean enableHiding = false;
	private SingleLineText textButtons [] = null; 
	private SingleLineText rightButton;
	/**
	 * These are daemon timers, so they do not keep the JVM alive by themselves. showSolution
	 * cancels both.
	 */
	private Timer tmrPicture = new Timer (true); 
	private Timer tmrText = new Timer (true);
	private Animator animator;
	
	@Override
	protected LayoutContainer createChildPanel() {
		LayoutContainer tmpPanel = super.createChildPanel();
		// Rows grow as needed. More than four choices use three columns, otherwise two: 5 choices
		// give 3 columns over 2 rows, and 4 choices give 2 by 2.
		LayoutContainer pChoices = new LayoutContainer(new GridLayout (0, this.choices.length > 4 ? 3 : 2, 20, 20));
		LayoutContainer cText = new LayoutContainer(new ElementResources(resources, "childpanel"));
		cText.setLayout(FleppoLayout.HorizontalSpacer(0.10));
		
		MouseAdapter hover = new MouseAdapter () {

			public void mouseEntered(MouseEvent e) {
				OnElementsMouseHoverOn (e);
			}

			public void mouseExited(MouseEvent e) {
				OnElementsMouseHoverOff (e);
			}
			
			public void mouseClicked(MouseEvent e) {
				OnElementsMouseClicked (e);
			}
		};
		
		this.textButtons = new SingleLineText [choices.length];
		for (int i=0;i<choices.length;i++) {
			SingleLineText button = new SingleLineText ();
			button.setText(choices[i].text);
			button.setBackground(Color.white);
			button.setMargin(this.textMargin);
			button.setNormalBorder(emptyBorder);
			button.addMouseListener(hover);
			pChoices.add (new CenterContainer (button, true));
			// The click handler matches rightButton by reference, so it must be the very box built
			// at the shuffled right index.
			if (i == nRightAnswer)
				this.rightButton = button;
			
			this.textButtons[i] = button;
		}
		this.addAncestorListener(new AncestorListener () {

			public void ancestorAdded(AncestorEvent event) {
				// Removing before adding keeps a box from holding the shared listener twice when
				// the panel is added again.
				for (int i=0;i<textButtons.length;i++) {
					textButtons[i].removeMouseListener(hover);
					textButtons[i].addMouseListener(hover);
				}
			}

			public void ancestorMoved(AncestorEvent event) {
				// nothing
			}

			public void ancestorRemoved(AncestorEvent event) {
				for (int i=0;i<textButtons.length;i++) {
					textButtons[i].removeMouseListener(hover);
				}
			}
			
		});
		cText.add (pChoices, "1,0");
		tmpPanel.add(cText, "0,1");
		
		return tmpPanel;
	}
	
	public void enqueueChildSounds(){
	}

	@Override
	public void showSolution() {
		
		// Both timers are cancelled before the highlight, so no task scheduled on them runs after
		// the solution is shown.
		tmrPicture.cancel();
		tmrText.cancel();
		
		SingleLineText [] buttons = textButtons;
		for (SingleLineText button : buttons) {
			button.setNormalBorder(emptyBorder);
		}
		
		// textButtons[nRightAnswer] is the same box as rightButton.
		animator = new Animator(textButtons[nRightAnswer]);
		// When the animation ends, the borders are set again from status, which gives the right
		// box rightBorder once an answer exists.
		animator.addAnimationListener(new AnimationAdapter () {
			public void OnAnimationFinished() {
				updateBorderStatus ();
			}
		});
		animator.addAnimation(new BorderAnimation(BorderAnimation.Highlight_GREEN, 300, 2100));
		animator.startAnimation();
	}

	@Override
	protected void childReset() {
		if (animator != null)
			animator.stopAnimation();
		// Clears each box's border and restores its text from the choice at the same index. The
		// picture is then shown again and status is reset, so clicks count again.
		for (int i=0; i<this.textButtons.length; i++) {
			this.textButtons[i].setNormalBorder(emptyBorder);
			this.textButtons[i].setText(this.choices[i].text);
		}
		this.thePicture.setVisible(true);
		status = STAT_NULL;
	}

	@Override
	protected void SoundsFinished() {
	}
	
	private void OnElementsMouseClicked(MouseEvent e) {
		if (status != STAT_NULL)
			return;
		SingleLineText button = (SingleLineText)e.getSource();
		if (button == rightButton)
			fireSuccessEvent();
		else
			fireFailEvent();
	}
	
	private void OnElementsMouseHoverOn(MouseEvent e) {
		SingleLineText button = (SingleLineText)e.getSource();
		// Plays only when help is allowed or the exercise has been answered.
		if (! (isHelpAllowed() || status != STAT_NULL))
			return;
		for (Choice choice : choices) {
			// The sound is found by text. If two choices share a text, the first one's sound
			// plays.
			if (button.getText().equals(choice.text)) {
				Player.getInstance().play(choice.sound);
				break;
			}
		}
		
		button.revalidate();
		button.repaint();
	}
	
	private void OnElementsMouseHoverOff(MouseEvent e) {
	}

	@Override
	protected void updateBorderStatus() {
		// Unanswered with no help, the boxes get no hover border. Otherwise every box gets the
		// selected hover border, and once answered the right box keeps rightBorder whether hovered
		// or not.
		if (this.status == STAT_NULL && ! isHelpAllowed()) {
			for (SingleLineText button : this.textButtons) {
				button.setNormalBorder(emptyBorder);
				button.setHoverBorder(null);
			}
		} else {
			for (SingleLineText button : this.textButtons) {
				button.setNormalBorder(emptyBorder);
				button.setHoverBorder(selectedBorder);
			}

			if (this.status != STAT_NULL) {
				rightButton.setNormalBorder(rightBorder);
				rightButton.setHoverBorder(rightBorder);
			}
		}
	}
}
