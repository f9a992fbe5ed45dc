/*
 * A fill-in-the-gap exercise. Resources supply a correct word and a misspelled variant, and
 * getWrongCharacters finds the span where the two differ. The word is shown with that span
 * replaced by an underscore, and the correct and wrong spans are offered as two shuffled tiles.
 * Clicking a tile while status is STAT_NULL highlights it and writes the word back with that
 * tile's text in the gap. The accept button then fires success only if the rebuilt line equals the
 * answer exactly. showSolution writes the full answer with the right border and hides the accept
 * button.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.SoundButton;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.AutoSizeLabel;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.gui.layouts.CenterContainer;
import de.mimeren.tools.gui.layouts.LineBasedLayout;
import de.mimeren.tools.ogg.Sound;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import javax.swing.BorderFactory;

public class SelectCharacter extends BaseExercise {
    /**
     * Half-open character range [left, right) used as substring bounds into a word; toString
     * prints it as [left;right].
     */
    public static class Interval {
        public int left, right;

        public Interval(int left, int right) {
            this.left = left;
            this.right = right;
        }

        @Override
        public String toString() {
            return "[" + this.left + ";" + this.right + "]";
        }
    }
    /**
     * answerLine shows the word with the gap or with the current pick, and answers holds one tile
     * per shuffled choice.
     */
    private SingleLineText answerLine, answers[];
    private Button acceptButton;
    /**
     * answerLeft and answerRight are the parts of answer before and after the differing span;
     * choices holds the correct and the wrong span after shuffling.
     */
    private String answer, answerLeft, wrong, answerRight, choices[];
    private Color highlightColor = new Color(200, 200, 200);
    private Sound answerSound;

    /**
     * Position of first wrong character begins at answerReplacePosBegin to
     * answerReplacePosEnd
     */
    private int answerReplacePosBegin, answerReplacePosEnd;

    /**
     * Creates child panel
     */
    @Override
    protected LayoutContainer createChildPanel() {

        LayoutContainer panel = new LayoutContainer();


        answer = resources.getString("answer");
        wrong = resources.getString("wrong");
        answerSound = resources.getSound("answer.sound");
        acceptButton = new Button(new ElementResources(resources, "acceptButton"));

        // Index 0 is the span in answer and index 1 the span in wrong; for answer Haus and wrong
        // Hous both are [1,2), giving answerLeft H, answerRight us and choices a and o.
        Interval wrongCharacters[] = getWrongCharacters(answer, wrong);
        answerReplacePosBegin = wrongCharacters[0].left;
        answerReplacePosEnd = wrongCharacters[0].right;
        answerLeft = answer.substring(0, answerReplacePosBegin);
        answerRight = answer.substring(answerReplacePosEnd);
        choices = new String[2];

        // choices between the correct and the wrong characters are unequal when a character is replace by two other characters
        // the actual correct character is extracted using a substring
        choices[0] = answer.substring(answerReplacePosBegin, answerReplacePosEnd);
        // the actual wrong character is extracted using a substring
        choices[1] = wrong.substring(wrongCharacters[1].left, wrongCharacters[1].right);
        // Arrays.asList is backed by choices, so this shuffles the array itself and decides which
        // tile shows the correct span.
        Collections.shuffle(Arrays.asList(choices));

        // Always 2, one tile per choice.
        int count = choices.length;
        acceptButton.addElementListener(new ElementAdapter() {

            @Override
            public void elementClicked(Element element) {
                OnAcceptButtonClicked();
            }
        });

        acceptButton.setToolTipText("Antwort überprüfen");

        // initialize panel
        panel.setLayout(new LineBasedLayout(0));

        // add controls to panel
        // answer sound
        SoundButton button = new SoundButton(answerSound, SoundButton.AnimationType.SPEAKER);


        // solution
        answerLine = new SingleLineText(EnumSet.of(AutoSizeLabel.SCALE.UP, AutoSizeLabel.SCALE.DOWN));
        // OnAcceptButtonClicked compares this padded placeholder, with its underscore, against
        // answer until a tile is clicked.
        answerLine.setText(" " + answerLeft + "_" + answerRight + " ");
        answerLine.setBackground(Color.white);
        answerLine.setMargin(new InsetsD(20.0));

        // answers
        LayoutContainer answersContainer = new LayoutContainer();
        answersContainer.setLayout(new GridLayout(1, 0, 20, 20));
        answersContainer.setResources(new ElementResources(resources, "answerContainer"));
        answers = new SingleLineText[count];
        // Each tile routes its clicks to OnLetterClicked, which reads the tile's text back to fill
        // the gap.
        for (int i = 0; i < count; i++) {
            answers[i] = new SingleLineText(EnumSet.of(AutoSizeLabel.SCALE.UP, AutoSizeLabel.SCALE.DOWN));
            answers[i].setText(choices[i]);
            answers[i].setBackground(Color.white);
            answers[i].setMargin(new InsetsD(20.0));
            answers[i].addElementListener(new ElementAdapter() {

                @Override
                public void elementClicked(Element element) {
                    OnLetterClicked(element);
                }
            });
            answersContainer.add(new CenterContainer(answers[i]));
        }

        // Buttons
        LayoutContainer buttonContainer = new LayoutContainer(new FlowLayout(FlowLayout.RIGHT));
        buttonContainer.add(acceptButton);

        //Borders
        final int thickness = 3;
        answersContainer.setNormalBorder(BorderFactory.createMatteBorder(0, thickness, thickness, thickness, Color.red));
        LayoutContainer answerLineContainer = new CenterContainer(answerLine);
        answerLineContainer.setBackgroundImage(resources.getImage("answerContainer.background"));
        answerLineContainer.setNormalBorder(BorderFactory.createMatteBorder(thickness, thickness, 0, thickness, Color.red));
        panel.add(button, "1,0");
        panel.add(answerLineContainer, "1,2");
        panel.add(answersContainer, "1,4");
        panel.add(buttonContainer, "1,6");

        return panel;
    }

    private void OnAcceptButtonClicked() {
        // Success needs the rebuilt line to equal answer exactly; for Haus, picking a rebuilds H +
        // a + us = Haus, while o gives Hous and fails.
        if (answer.equals(answerLine.getText())) {
            fireSuccessEvent();
        } else {
            fireFailEvent();
        }
    }

    private void OnLetterClicked(Element element) {
        // Clicks are ignored once status is no longer STAT_NULL, so the line cannot be changed
        // then.
        if (status != STAT_NULL) {
            return;
        }

        SingleLineText text = (SingleLineText)element;

        // Clearing every tile first leaves only the clicked one highlighted.
        for (SingleLineText it : answers) {
            it.setBackground(Color.white);
        }
        text.setBackground(highlightColor);
        // Unlike the initial placeholder, no padding spaces are added, so this text can match
        // answer.
        answerLine.setText(answerLeft + text.getText() + answerRight);
    }

    /**
     * Does nothing
     */
    @Override
    protected void updateBorderStatus() {
        // empty
    }

    @Override
    public void showSolution() {
        // Any pick is overwritten with the full answer framed by rightBorder for both normal and
        // hover states, and tile highlights are cleared.
        acceptButton.setVisible(false);
        answerLine.setText(answer);
        answerLine.setNormalBorder(rightBorder);
        answerLine.setHoverBorder(rightBorder);
        for (SingleLineText it : answers) {
            it.setBackground(Color.white);
        }
    }

    /**
     * Enqueues answerSound
     */
    @Override
    public void enqueueChildSounds() {
        playerqueue.enqueueSound(answerSound);
    }

    /**
     * Enqueues answerSound
     */
    @Override
    protected void enqueueRightAnswerSound() {
        // The same answer sound serves as the child sound and as the right-answer sound.
        playerqueue.enqueueSound(answerSound);
    }

    /**
     * Does nothing
     */
    @Override
    protected void SoundsStarted() {
        // empty
    }

    /**
     * Does nothing
     */
    @Override
    protected void SoundsFinished() {
        // empty
    }

    @Override
    protected void childReset() {
        // empty
    }

    /**
     * Finds the first differing span between the two words and returns half-open ranges: index 0
     * for the span in answerstring, index 1 for the span in wrongstring.
     */
    public static Interval[] getWrongCharacters(String answerstring, String wrongstring) {
        String longerstring, shorterstring;
        //begin array for storing the positions of wrong characters
        Interval[] wrongPositions = new Interval[2];
        // Assigning longerstring and shorterstring.
        longerstring = answerstring.length() >= wrongstring.length() ? answerstring : wrongstring;
        // On equal lengths the >= and < tests make longerstring the answer and shorterstring the
        // wrong word.
        shorterstring = answerstring.length() < wrongstring.length() ? answerstring : wrongstring;
        // wrongPos is the first position where the two strings differ
        int wrongPos = -1;
        // nextPos becomes the end of the differing span in the longer word.
        int nextPos = -1;
        // Only indices within the shorter word are compared; wrongPos stays -1 if that whole
        // prefix matches.
        for (int pos = 0; pos < shorterstring.length(); pos++) {
            if (wrongPos < 0 && longerstring.charAt(pos) != shorterstring.charAt(pos)) {
                wrongPos = pos;
                break;
            }
        }
        // Assigning answerReplacePosEnd
        if (wrongPos + 1 < shorterstring.length()) {
            // The span in the longer word ends at the first later index holding the shorter word's
            // character after the gap; for Haus and Hous that character is u, found at index 2.
            for (int pos = wrongPos + 1; pos < longerstring.length(); pos++) {
                if (longerstring.charAt(pos) == shorterstring.charAt(wrongPos + 1)) {
                    nextPos = pos;
                    break;
                }
            }
        } else {
            // When the gap falls on the shorter word's last index, the span runs to the end of the
            // longer word; for answer Fisch and wrong Fish, wrongPos is 3 and nextPos is 5.
            nextPos = longerstring.length();
        }
        /**
         * Combining longerstring and shorterstring with the correct order and
         * adding positions for each array item
         */
        wrongPositions[0] = longerstring.equals(answerstring) ? new Interval(wrongPos, nextPos) : new Interval(wrongPos, nextPos - (longerstring.length() - shorterstring.length()));
        // The longer word gets [wrongPos, nextPos) and the shorter word gets the same range with
        // its end pulled back by the length difference; for Fisch and Fish that is ch at [3,5) in
        // the answer and h at [3,4) in the wrong word.
        wrongPositions[1] = !longerstring.equals(answerstring) ? new Interval(wrongPos, nextPos) : new Interval(wrongPos, nextPos - (longerstring.length() - shorterstring.length()));
        return wrongPositions;
    }
}
