/*
 * A multiple-choice exercise in which the learner picks the right word for a picture.
 * createChildPanel builds a grid of word buttons from the "Choice[i]" resources and shuffles them.
 * It keeps nRightAnswer pointing at the right button's new slot, so every later method indexes
 * buttons[nRightAnswer]. Clicks go to fireSuccessEvent or fireFailEvent. Hovering shows the word
 * in bottomHelpText, and what is shown depends on helpType, isHelpAllowed() and status.
 * createChildPanel must run before the other methods, because it fills buttons and bottomHelpText.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.fleppo.player.panel.exercises.animation.AnimationAdapter;
import de.mimeren.fleppo.player.panel.exercises.animation.Animator;
import de.mimeren.fleppo.player.panel.exercises.animation.BorderAnimation;
import de.mimeren.tools.gui.BiColoredLineBorder;
import de.mimeren.tools.gui.layouts.CenterContainer;
import de.mimeren.tools.gui.layouts.CenteredGridLayout;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.ogg.Sound;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Klasse, bei der ein Wort zu einem Bild gehoert
 */
public abstract class Word extends BaseExercise {
	/**
	 * These are bit flags, so HELP_BOTH is 3, and a test such as (helpType & HELP_SOUND) > 0 is
	 * true for both HELP_SOUND and HELP_BOTH.
	 */
	protected static final int HELP_TEXT = 1;
	protected static final int HELP_SOUND = 2;
	protected static final int HELP_BOTH = HELP_TEXT | HELP_SOUND;

	/**
	 * After the shuffle in createChildPanel, the array order matches the order of the on-screen
	 * grid.
	 */
	protected Button[] buttons = null; // alle Ausgabewoerter
	protected SingleLineText bottomHelpText; // Erklaerungswort, wenn Button
	// ausgewaehlt
	protected int nRightAnswer = -1; // Position des richtigen Wortes
	/**
	 * This is set from the unshuffled index, so it refers to the button built from
	 * Choice[rightAnswer].
	 */
	protected Button rightAnswerButton; // Button mit richtigem Wort
	protected long delayShowPictures = 0; // Wartezeit bis Bild angezeigt wird
	protected long delayHideText = 0; // Wartezeit bis Text ausgeblendet wird
	protected int helpType = HELP_TEXT | HELP_SOUND;
	protected Sound rightSound;
	/**
	 * The right button gets this as its normal border once status is no longer STAT_NULL, while
	 * the full rightBorder is used on hover.
	 */
	protected Border thinRightBorder = new BiColoredLineBorder(4, 3, rightColor, null);

	/**
	 * @see de.mimeren.fleppo.player.panel.exercises.BaseExercise#load(de.mimeren.fleppo.player.panel.ElementResources)
	 */
	@Override
	public void load(ElementResources resources) {
		super.load(resources);
	}

	/**
	 * erstelle Panel, das in BaseExercise eingebaut wird
	 */
	@Override
	protected LayoutContainer createChildPanel() {
		// Zum Debuggen...
		Logger.getLogger(Word.class.getName()).log(Level.INFO, "erzeuge panel");

		// rightAnswer is read as an index into the Choice entries, so "2" means Choice[2]; a
		// non-numeric value throws NumberFormatException.
		nRightAnswer = Integer.parseInt(rightAnswer);
		delayShowPictures = Long.parseLong(resources.getString("delayShowStart"));
		delayHideText = Long.parseLong(resources.getString("delayHideText"));
		// The match ignores case: "Both" gives 3, "Text" gives 1, and any other value gives
		// HELP_SOUND.
		helpType = resources.getString("helpType").equalsIgnoreCase("Both") ? HELP_BOTH : (resources.getString("helpType").equalsIgnoreCase("Text") ? HELP_TEXT : HELP_SOUND);

		LayoutContainer panel = new LayoutContainer(new ElementResources(resources, "childpanel"));
		panel.setLayout(FleppoLayout.VerticalSpacer(0.15));

		LayoutContainer buttonPanel = new LayoutContainer(new ElementResources(resources, "middleBar"));
		buttons = new Button[resources.getCount("Choice")];


		// The grid uses two columns for up to four choices and three otherwise. For example, 5
		// choices give width 3 and height ceil(5/3.0) = 2, and 4 choices give a 2x2 grid.
		final int layoutWidth = buttons.length <= 4 ? 2 : 3;
		final int layoutHeight = (int)Math.ceil(buttons.length / (double)layoutWidth);
		
		buttonPanel.setLayout(new GridLayout( layoutHeight, layoutWidth, 20, 20));

		// A single listener instance is shared by all buttons, so ancestorRemoved can detach
		// exactly this object from each one.
		final MouseAdapter buttonListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				OnElementsMouseClicked(e);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				OnElementsMouseHoverOn(e);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				OnElementsMouseHoverOff(e);
			}
		};

		for (int i = 0; i < buttons.length; i++) {
			String resname = "Choice[" + i + "]";
			buttons[i] = new Button(new ElementResources(resources, resname));
			buttons[i].setNormalBorder(emptyBorder);
			buttons[i].addMouseListener(buttonListener);
			// Buttons stay hidden until they are added to the panel in shuffled order.
			buttons[i].setVisible(false);

			// The comparison happens before shuffling, so i here is still the Choice resource
			// index.
			if (i == nRightAnswer) {
				rightSound = resources.getSound(resname + "#hover.help-sound");
			}
		}
		// An index at or beyond the number of choices throws ArrayIndexOutOfBoundsException here.
		rightAnswerButton = buttons[nRightAnswer];
		this.addAncestorListener(new AncestorListener() {

			@Override
			public void ancestorAdded(AncestorEvent event) {
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
				// Listener wieder entfernen, aufräumen
				for (Button b : buttons) {
					b.removeMouseListener(buttonListener);
				}
			}
		});


		/*
		 * Position des Buttons mit der richtigen Antwort nach dem Mischen
		 * finden
		 */
		Button right = buttons[nRightAnswer];
		// Arrays.asList returns a list backed by the array, so shuffling it reorders buttons in
		// place.
		Collections.shuffle(Arrays.asList(buttons));
		// The right button is found again by identity. For example, if the right button at index 2
		// lands at index 0, nRightAnswer becomes 0.
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == right) {
				nRightAnswer = i;
				break;
			}
		}

		
		// This replaces the GridLayout set earlier, keeping the same row and column counts.
		buttonPanel.setLayout(new CenteredGridLayout(layoutHeight, layoutWidth));
		for (Button b : buttons) {
			b.setVisible(true);
			buttonPanel.add(b);
		}


		bottomHelpText = new SingleLineText();
		bottomHelpText.setBackground(Color.white);
		bottomHelpText.setMargin(textMargin);
		bottomHelpText.setNormalBorder(BorderFactory.createLineBorder(selectedColor, 3));
		bottomHelpText.setVisible(false);

		panel.add(buttonPanel, "0,1");
		panel.add(new CenterContainer(bottomHelpText, true), "0,2");

		panel.revalidate();
		return panel;
	}

	/*
	 * Nach den Sounds Buttons sichtbar machen
	 * 
	 * @see de.mimeren.fleppo.player.panel.exercises.BaseExercise#SoundsFinished()
	 */
	@Override
	protected void SoundsFinished() {
		for (Button b : buttons) {
			b.setVisible(true);
		}

		getPanel().repaint();
	}

	/**
	 * zeige Richtige Loesung an
	 * 
	 * @see de.mimeren.fleppo.player.panel.exercises.BaseExercise#showSolution()
	 */
	@Override
	public void showSolution() {
		// In showSolution, hover help is switched on for every button regardless of helpType.
		for (Button button : buttons) {
			button.setNormalBorder(emptyBorder);
			button.enableHelp(true);

		}

		// The animator is kept in a field so that childReset can stop it if the exercise is reset
		// mid-animation.
		ani = new Animator(buttons[nRightAnswer]);
		ani.addAnimation(new BorderAnimation(BorderAnimation.Highlight_GREEN, 300, 2100));
		ani.startAnimation();
		// When the highlight finishes, updateBorderStatus restores the borders that match the
		// current status.
		ani.addAnimationListener(new AnimationAdapter() {
			public void OnAnimationFinished() {
				updateBorderStatus();
			}
		});

		bottomHelpText.setNormalBorder(rightBorder);
		// The correct word is shown in the help line, framed with rightBorder.
		bottomHelpText.setText(buttons[nRightAnswer].getText());
		bottomHelpText.setVisible(true);
	}

	private Animator ani;

	/**
	 * Ruecksetzen des Aufgabenpanels
	 */
	@Override
	protected void childReset() {
		if (ani != null) {
			ani.stopAnimation();
		}
		for (Button button : buttons) {
			button.setNormalBorder(emptyBorder);
			// Hover sound help is enabled only if help is allowed and the sound bit is set. For
			// example, with HELP_TEXT, 1 & 2 = 0, so it stays off.
			button.enableHelp(isHelpAllowed() && (helpType & HELP_SOUND) > 0);
		}
		bottomHelpText.setText("");
		bottomHelpText.setVisible(false);
	}

	/**
	 * Wird eine Lösung ausgewählt, so wird entsprechend reagiert
	 * 
	 * @param e
	 *            Maus Klick
	 */
	private void OnElementsMouseClicked(MouseEvent e) {
		// Once the exercise has a result, further clicks are ignored.
		if (status != STAT_NULL) {
			return;
		}

		/*
		 * wenn die richtige Loesung angeklickt wurde, dann soll eine bestimmte
		 * Reaktion eintreten, andernfalls eine andere Reaktion
		 */
		if (e.getComponent() == buttons[nRightAnswer]) {
			fireSuccessEvent();
		} else {
			fireFailEvent();
		}
	}

	/**
	 * bei Mouseueber wird Erklaerung angezeigt
	 * 
	 * @param e
	 *            Event
	 */
	private void OnElementsMouseHoverOn(MouseEvent e) {
		if (isHelpAllowed()) {
			boolean isRightAnswer = e.getComponent() == buttons[nRightAnswer];

			for (Button button : buttons) {
				// Before an answer, the text appears only when the text bit is set; after an
				// answer it always appears. The right-answer border is used only for the right
				// button after answering.
				if (e.getComponent() == button && ((helpType & HELP_TEXT) > 0 || (status != STAT_NULL))) {
					bottomHelpText.setText(button.getText());
					bottomHelpText.setNormalBorder((isRightAnswer && status != STAT_NULL) ? rightBorder : selectedBorder);
					bottomHelpText.setVisible(true);
				}
			}
		}
	}

	/**
	 * entferne Text
	 * 
	 * @param e
	 *            Event
	 */
	private void OnElementsMouseHoverOff(MouseEvent e) {
		// The text is hidden only under the same isHelpAllowed() condition that lets hover-on show
		// it.
		if (isHelpAllowed()) {
			bottomHelpText.setVisible(false);
			revalidate();
		}
	}

	@Override
	protected void updateBorderStatus() {
		// While the exercise is unanswered and help is not allowed, buttons get no hover border at
		// all, so hovering gives no hint.
		if (status == STAT_NULL && isHelpAllowed() == false) {
			for (Button button : buttons) {
				button.setNormalBorder(emptyBorder);
				button.setHoverBorder(null);
			}
			return;

		}

		for (Button button : buttons) {
			button.setNormalBorder(emptyBorder);
			button.setHoverBorder(selectedBorder);
		}

		// After an answer, the right button is marked by a thin right border, which becomes the
		// full one on hover.
		if (status != STAT_NULL) {
			buttons[nRightAnswer].setNormalBorder(thinRightBorder);
			buttons[nRightAnswer].setHoverBorder(rightBorder);
		}

	}

	@Override
	protected void enqueueRightAnswerSound() {
		// The shuffled index points at the right button, so its hover help sound is queued.
		playerqueue.enqueueSound(buttons[nRightAnswer].getHelpHoverSound());
	}

	@Override
	protected void SoundsStarted() {
	}

	@Override
	public void stop() {
		super.stop();
		// After stop, hovering no longer triggers button help.
		for (Button button : buttons) {
			button.enableHelp(false);
		}
	}

}
