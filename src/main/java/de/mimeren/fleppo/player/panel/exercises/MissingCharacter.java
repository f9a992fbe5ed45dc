/*
 * Runs a two-screen spelling exercise. The first screen shows the answer word with one letter
 * replaced by a wrong character. The learner highlights a letter and presses accept, and the press
 * fails unless the highlighted position is the wrong one. Passing rebuilds the letter row with an
 * input box in that position, swaps the title and plays its click sound. The second accept
 * compares the typed text with the hidden correct letter. screenCount carries the state between
 * the two handlers, and showSolution can build the second screen directly.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.InputBox;
import de.mimeren.fleppo.player.panel.elements.Letter;
import de.mimeren.fleppo.player.panel.elements.SoundButton;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.tools.ArrayUtils;
import de.mimeren.tools.NotImplementedException;
import de.mimeren.tools.gui.layouts.CenterContainer;
import de.mimeren.tools.ogg.Player;
import de.mimeren.tools.ogg.Sound;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import info.clearthought.layout.TableLayout;

public class MissingCharacter extends BaseExercise {

	private Color highlightColor = new Color (200, 200, 200);
	private String answer;
	private Sound answerSound;
	private int wrongCharacterPosition;
	private char wrongCharacter;
	
	private Button acceptButton;
	private SoundButton soundButtonAnswer;
	private Letter [] letters;
	private JPanel pnlLetters;
	private InputBox userInput;
	
	int screenCount = 0;
	int lastClickedPos = -1;
	@Override
	protected LayoutContainer createChildPanel() {
		LayoutContainer tmpPanel = new LayoutContainer();

		answerSound=resources.getSound("answer.sound");
		answer = resources.getString("answer");
		wrongCharacterPosition = resources.getInteger("answer.wrongCharPos");
		// Only the first character of the configured string is used.
		wrongCharacter = resources.getString("answer.wrongChar").charAt(0);

		acceptButton=new Button (new ElementResources(resources, "acceptButton"));
		acceptButton.setToolTipText("Antwort überprüfen");
		
		// There is one Letter per answer character. For example, answer "Haus" with wrong position
		// 1 and wrong char 'o' shows H, o, u, s.
		letters=new Letter [answer.length()];
		for (int i=0; i<letters.length; i++) {
			if (i==wrongCharacterPosition)
				letters[i] = new Letter (wrongCharacter);
			else
				letters[i] = new Letter (answer.charAt(i));
			
			letters[i].setBackground(Color.white);
			letters[i].addMouseListener(new MouseAdapter () {
				@Override
				public void mouseClicked(MouseEvent e) {
					OnLetterClicked (e);
				}
			});
		}
		
		
		// The layout has three columns with the content in the fill column. Rows 0, 2 and 4 hold
		// the sound button, the letters and the accept button, with 20-pixel rows between them.
		tmpPanel.setLayout(new TableLayout (new double[][]{
			{0.2 , TableLayout.FILL, 0.2},
			{0.4, 20, 0.2, 20, 0.2, 20, 0.2, 50}
		}));
		
		soundButtonAnswer=new SoundButton(answerSound, SoundButton.AnimationType.SPEAKER);
		pnlLetters = new JPanel ();
		pnlLetters.setOpaque(false);
		// The letters sit in a single row with one column per letter and 10-pixel gaps.
		pnlLetters.setLayout(new GridLayout(1, 0, 10, 10));
		for (int i=0; i<letters.length; i++) {
			pnlLetters.add(letters[i]);
		}
		acceptButton.addElementListener(new ElementAdapter () {
			@Override
			public void elementClicked(Element element) {
				OnAcceptButtonClicked ();
			}
		});

		tmpPanel.add(new CenterContainer(soundButtonAnswer), "1,0");
		tmpPanel.add(pnlLetters, "1,2");
		tmpPanel.add(acceptButton, "1,4");
		
		return tmpPanel;
	}

	private void OnLetterClicked(MouseEvent e) {
		// A letter can be highlighted only on the first screen.
		if (screenCount>0)
			return;
		
		Letter letter = ((Letter)e.getSource());
		// lastClickedPos is what the first accept compares. Before any click it is -1, so an
		// accept without a highlighted letter fails for any wrong position of 0 or more.
		lastClickedPos = ArrayUtils.getObjPositionInArray (letter, letters);
		for (int i=0; i<letters.length; i++) {
			letters[i].setBackground(Color.white);
		}
		letter.setBackground(this.highlightColor);
	}

	private void OnAcceptButtonClicked() {
		switch (screenCount) {
			case 0:
				// In the "Haus" example, the learner must have highlighted the 'o' at index 1.
				if (lastClickedPos==wrongCharacterPosition) {
					screenCount++;
					redesignUI ();
					
				} else {
					fireFailEvent();
				}
				break;
			case 1:
				// Compares the whole typed text with the single hidden letter, "a" in the example.
				// On success the input box and the accept button are shut off, so the button
				// cannot trigger the default case.
				if (userInput.getUserText().equals(userInput.getHiddenText())) {
					screenCount++;
					userInput.blockInput(true);
					acceptButton.setVisible(false);					
					fireSuccessEvent();
				} else {
					fireFailEvent();
				}
				break;
			default:
				throw new NotImplementedException("Only 2 screens defined!");
		}
	}

	private void redesignUI() {
		// Rebuilds the row in the same order and puts the input box where the wrong letter was.
		// The letters keep their mouse listeners, but OnLetterClicked ignores them once
		// screenCount is above 0.
		pnlLetters.removeAll();
		for (int i=0; i<letters.length; i++) {
			if (i==wrongCharacterPosition) {
				this.userInput = new InputBox (true);
				userInput.setHorizontalAlignment(SwingConstants.CENTER);
				// The hidden text is the correct character, taken from answer at the wrong
				// position.
				userInput.setHiddenText(answer.substring(wrongCharacterPosition, wrongCharacterPosition+1));
				pnlLetters.add(userInput);
			} else {
				pnlLetters.add(letters[i]);
			}
		}
		// title and topPanel belong to BaseExercise. The old title is replaced by one built from
		// the title2 resources in cell 1,0.
		this.topPanel.remove(title);
		title = new Button (new ElementResources(resources, "title2"));
		this.topPanel.add(title, "1,0");
		Player.getInstance().play(title.getClickSound());
		// Components were swapped after layout, so the panel has to be laid out and drawn again.
		revalidate (); 
		repaint ();
	}

	@Override
	protected void updateBorderStatus() {
	}

	@Override
	protected void childReset() {
	}

	@Override
	public void showSolution() {
		// A failure on the first screen builds the second screen first.
		if (userInput==null)
			redesignUI ();
		userInput.reveal();
		userInput.blockInput(true);
		acceptButton.setVisible(false);
	}

	/**
	 * The answer sound serves both as the child sound and as the right-answer sound.
	 */
	@Override
	public void enqueueChildSounds() {
		playerqueue.enqueueSound(answerSound);
	}

	@Override
	protected void enqueueRightAnswerSound() {
		playerqueue.enqueueSound(answerSound);
	}

	@Override
	protected void SoundsFinished() {
	}

	@Override
	protected void SoundsStarted() {
	}

}
