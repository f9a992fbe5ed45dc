/*
 * A spelling exercise: the learner types the word for a picture into an InputBox that holds the
 * right answer with its first character shown. Clicking the accept button validates the input and
 * fires a success, flat or fail event, depending on how many mistakes validation reports. Sound
 * help and text help are added only when their resource exists and helpType allows them. For audio
 * feedback type 2, a randomly chosen "audioFlat" sound is used, and a new one is drawn after each
 * use. createChildPanel sets the fields that the other methods read, so it must run first.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.materials.MaterialHandler;
import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.InputBox;
import de.mimeren.fleppo.player.panel.elements.SoundButton;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.AutoSizeLabel;
import de.mimeren.tools.gui.layouts.CenteredGridLayout;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.ogg.Player;
import de.mimeren.tools.ogg.Sound;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.EnumSet;
import java.util.Random;

import info.clearthought.layout.TableLayout;

public class WritePicture extends BaseExercise {

	/**
	 * Each entry is the file that MaterialHandler finds for the path in the matching
	 * "audioFlat[i]" resource.
	 */
	private File[] audioFlatPathes;
	private Random audioFlatRandom = new Random(System.nanoTime());

	// Art der Hilfestellung, in der Annahme,
	// dass alle Hilfestellungen erlaubt sind
	int helpType = HELP_BOTH;
	/**
	 * These have the same bit values as the fields in Word: HELP_BOTH = 3.
	 */
	private final static int HELP_TEXT = 1;
	private final static int HELP_SOUND = 2;
	private final static int HELP_BOTH = HELP_TEXT | HELP_SOUND;

	// Beschreibungstext, wird bei Hover ueber den Info-Button angezeigt
	private SingleLineText textHelp;
	private InputBox userInput;
	private Sound answerSound;
	private Button acceptButton;
	/**
	 * This holds Integer.MAX_VALUE until the first validation.
	 */
	private int mistakes = Integer.MAX_VALUE;
	/**
	 * This is passed to the InputBox in createChildPanel.
	 */
	private boolean ignoreCase = false;

	@Override
	protected LayoutContainer createChildPanel() {
		LayoutContainer panel = new LayoutContainer();

		audioFlatPathes = new File[resources.getCount("audioFlat")];
		for (int i = 0; i < audioFlatPathes.length; i++) {
			String pathNode = "audioFlat["+i+"]";
			audioFlatPathes[i] = MaterialHandler.getInstance().find(resources.getString(pathNode));
		}
		// If there are no audioFlat entries, nextInt(0) throws IllegalArgumentException.
		audioFlat = new Sound(audioFlatPathes[audioFlatRandom.nextInt(audioFlatPathes.length)]);

		String helpTypeValue = resources.getString("helpType");
		// A missing value means both. Matching is case-sensitive, so any value other than exactly
		// "both" or "text" (for example "Text") gives HELP_SOUND.
		if (helpTypeValue == null || helpTypeValue.equals("both")) {
			helpType = HELP_BOTH;
		} else if (helpTypeValue.equals("text")) {
			helpType = HELP_TEXT;
		} else {
			helpType = HELP_SOUND;
		}

		/* Layout - Definition */
		double[][] tableSize = new double[2][];
		// In TableLayout, values below 1 are fractions and larger values are pixels. The columns
		// are an 18% margin, the filled middle and an 18% margin. The rows are the picture (40%),
		// three 20% rows separated by 20 px gaps, and a 50 px bottom row.
		tableSize[0] = new double[] { 0.18, TableLayout.FILL, 0.18 };
		tableSize[1] = new double[] { 0.40, 20, 0.20, 20, 0.20, 20, 0.20, 50 };
		panel.setLayout(new TableLayout(tableSize));

		/* Kind-Komponenten */
		Button picButton = new Button(new ElementResources(resources, "pic"));
		acceptButton = new Button(new ElementResources(resources, "acceptButton"));

		SoundButton soundButton = null;
		// Art einer Hilfestellung
		if (resources.hasProperty("pic.descriptionsound") && (helpType & HELP_SOUND) == HELP_SOUND) {
			Sound descriptionSound = resources.getSound("pic.descriptionsound");
			soundButton = new SoundButton(descriptionSound, SoundButton.AnimationType.SMILEY);

		}
		Button infoButton = new Button(new ElementResources(resources, "infoButton"));

		infoButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(final MouseEvent e) {
				// The null checks are needed because textHelp is created only when the description
				// text exists and the text bit is set.
				if (textHelp != null) {
					textHelp.setVisible(true);
				}
			}

			@Override
			public void mouseExited(final MouseEvent e) {
				if (textHelp != null) {
					textHelp.setVisible(false);
				}
			}
		});

		acceptButton.addElementListener(new ElementAdapter() {
			@Override
			public void elementClicked(Element e) {
				OnAcceptButtonClicked();
			}
		});
		acceptButton.setToolTipText("Antwort überprüfen");

		if (resources.hasProperty("answer.sound")) {
			answerSound = resources.getSound("answer.sound");
			picButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					// The answer is spoken on picture hover only when help is allowed or the
					// exercise already has a result.
					if (isHelpAllowed() || status != STAT_NULL) {
						Player.getInstance().play(answerSound);
					}
				}
			});
		}

		userInput = new InputBox();
		// Only the first character of the hidden answer is shown to the learner.
		userInput.setHiddenText(rightAnswer);
		userInput.showFirstCharacters(1);
		userInput.setIgnoreCase(ignoreCase);
		userInput.addPropertyListener(new InputBox.NewMaximumFontSizeEventAdapter() {
			@Override
			public void OnNewMaximumFontSize(InputBox.NewMaximumFontSizeEvent e) {
				// The font is capped at 40 and then reduced by 2. For example, a new maximum of 50
				// gives 38, and a maximum of 30 gives 28.
				e.getSource().setTextFont(e.getSource().getTextFont().deriveFont(-2F + Math.min(40F, e.getNewMaxFontSize())));
				e.getSource().invalidate();
				e.getSource().repaint();

				// The outer exercise is revalidated so the layout adapts to the changed font size.
				WritePicture.this.revalidate();
			}
		});

		/* Container */
		LayoutContainer middleRow = new LayoutContainer();
		middleRow.setLayout(FleppoLayout.HorizontalSpacer(0.2));
		middleRow.add(userInput, "1,0");
		middleRow.add(acceptButton, "2,0");

		LayoutContainer helpContainer = new LayoutContainer();
		helpContainer.setLayout(FleppoLayout.splitHorizantally(2));
		if (soundButton != null) {
			helpContainer.add(soundButton, "0,0");
		}

		// Art einer Hilfestellung
		if (resources.hasProperty("pic.descriptiontext") && (helpType & HELP_TEXT) == HELP_TEXT) {
			helpContainer.add(infoButton, "1,0");
			textHelp = new SingleLineText(EnumSet.of(AutoSizeLabel.SCALE.DOWN));
			textHelp.setWrappingText(resources.getString("pic.descriptiontext"));
			textHelp.setBackground(Color.white);
			textHelp.setMargin(textMargin);
			textHelp.setVisible(false);

			panel.add(textHelp, "1,6");
		}

		LayoutContainer bildcont = new LayoutContainer(new CenteredGridLayout(1, 1));
		bildcont.add(picButton);
		panel.add(bildcont, "1,0");
		panel.add(middleRow, "1,2");
		panel.add(helpContainer, "1,4");

		return panel;
	}

	/**
	 * Wird Accept - Button geklickt wird die Eingabe der betreffenden Box
	 * ausgewertet
	 */
	public void OnAcceptButtonClicked() {
		// Input is evaluated only while the exercise has no result.
		if (status != STAT_NULL) {
			return;
		}

		// Farben setzen
		if (isLastTry()) {
			// On the last try, the match/dismatch coloring is set before validation, so the result
			// is shown in those colors.
			userInput.setColors(InputBox.COLOR_MATCH, InputBox.COLOR_DISMATCH, InputBox.COLOR_DISMATCH,
					InputBox.COLOR_MATCH, InputBox.COLOR_NORMAL);
		}

		// Eingabe auswerten
		mistakes = userInput.validation();
		// A result of -2 is treated as no mistakes, and validation runs again under the
		// match/dismatch colors.
		if (mistakes == -2) {
			mistakes = 0;
			// noch einmal Farben
			userInput.setColors(InputBox.COLOR_MATCH, InputBox.COLOR_DISMATCH, InputBox.COLOR_DISMATCH,
					InputBox.COLOR_MATCH, InputBox.COLOR_NORMAL);
			userInput.validation();
		}

		// On the last try, any error counts as the full answer length, so the outcome is a fail
		// and never a flat.
		if (isLastTry() && mistakes != 0) {
			mistakes = rightAnswer.length();
		}

		// For a 4-letter answer, 0 mistakes gives success, 1 to 3 give flat, and 4 or more give
		// fail.
		if (mistakes == 0) {
			fireSuccessEvent();
		} else if (mistakes < rightAnswer.length()) {
			fireFlatEvent();
		} else {
			fireFailEvent();
		}
	}

	/**
	 * zeige Richtige Loesung an
	 * 
	 * @see de.mimeren.fleppo.player.panel.exercises.BaseExercise#showSolution()
	 */
	@Override
	public void showSolution() {
		// The accept button is hidden along with blocking input, so the revealed answer cannot be
		// submitted.
		userInput.reveal();
		userInput.blockInput(true);
		acceptButton.setVisible(false);
	}

	/**
	 * spielt fuer Typ 2 eigenes Feedback ab, sonst wie in BaseExercise
	 */
	@Override
	public void enqueueAudioFeedback(int AV_type) {
		// First, remove all sound listeners (to avoid reenqueueing the
		// question)
		playerqueue.removeSoundListeners();

		if (!playAudioFeedback) {
			return;
		}
		// Type 2 uses this exercise's own flat sound; all other types fall through to
		// BaseExercise.
		if (AV_type == 2) {
			playerqueue.enqueueSound(audioFlat);
			// A new random flat sound is drawn after enqueueing, so the next type 2 feedback may
			// use a different file.
			audioFlat= new Sound(audioFlatPathes[audioFlatRandom.nextInt(audioFlatPathes.length)]);

			// The try-again prompt is queued only while attempts remain.
			if (attempts_made < attempts_max){
				playerqueue.enqueueSound(audioTryAgain);
				audioTryAgain= new Sound(audioTryAgainPathes[randomTryAgain.nextInt(audioTryAgainPathes.length)]);
			}
		} else {
			super.enqueueAudioFeedback(AV_type);
		}
	}

	@Override
	protected void enqueueRightAnswerSound() {
		// answerSound stays null when there is no "answer.sound" resource, so in that case nothing
		// is queued.
		if (answerSound != null) {
			playerqueue.enqueueSound(answerSound);
		}

	}

	@Override
	protected void SoundsStarted() {
		// Focus moves to the input when the sounds start, so typing goes straight into the box.
		userInput.requestFocus();
	}

	@Override
	protected void childReset() {
	}

	@Override
	public void enqueueChildSounds() {
	}

	@Override
	protected void SoundsFinished() {
	}

	@Override
	protected void updateBorderStatus() {

	}
}
