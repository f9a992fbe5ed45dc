/*
 * A word-choice exercise. Resources supply the correct word, its sound and a list of distractor
 * words. One tile is built per distractor plus one for the answer, and the tiles are shuffled and
 * laid out in a single row below a sound button. Clicking a tile while status is STAT_NULL
 * highlights it and records it as selectedAnswer. The accept button fires success only if a tile
 * is selected and its text equals the answer. showSolution frames the tiles whose text is the
 * answer, plays the answer sound directly and hides the accept button.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.SoundButton;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.gui.layouts.CenterContainer;
import de.mimeren.tools.gui.layouts.LineBasedLayout;
import de.mimeren.tools.ogg.Player;
import de.mimeren.tools.ogg.Sound;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SelectCorrectWord extends BaseExercise {

    /**
     * Button to accept selected answer
     */
    private Button acceptButton;
    /**
     * Selected answer
     */
    private SingleLineText selectedAnswer;
    /**
     * Correct answer as a string
     */
    private String answer;
    /**
     * Correct answer as a sound
     */
    private Sound answerSound;
    /**
     * Choices as returned from resources
     */
    private String[] choices;
    /**
     * Entities to select from
     */
    private SingleLineText answers[];
    /**
     * Color to highlight selected answer
     */
    private Color highlightColor = new Color(200, 200, 200);

    /**
     * Creates child panel
     */
    @Override
    protected LayoutContainer createChildPanel() {
        LayoutContainer panel = new LayoutContainer();
        answer = resources.getString("answer");
        answerSound = resources.getSound("answer.sound");
        // choices holds the distractors only; the loop below appends the answer tile, and any
        // distractor whose text equals answer would also be accepted and framed, since the checks
        // compare text.
        choices = resources.getStringArray("choices");

        acceptButton = new Button(new ElementResources(resources, "acceptButton"));
        acceptButton.addElementListener(new ElementAdapter() {

            @Override
            public void elementClicked(Element element) {
                OnAcceptButtonClicked();
            }
        });

        acceptButton.setToolTipText("Antwort überprüfen");

        // initialize panel
        panel.setLayout(new LineBasedLayout());

        // add controls to panel
        // answer sound
        SoundButton button = new SoundButton(answerSound, SoundButton.AnimationType.SPEAKER);

        // Buttons
        LayoutContainer buttonContainer = new LayoutContainer(new FlowLayout(FlowLayout.RIGHT));
        buttonContainer.add(acceptButton);

        // answers
        LayoutContainer answersContainer = new LayoutContainer();
        answersContainer.setLayout(new GridLayout(1, 0, 20, 20));
        // One slot per distractor plus a final one for the answer; with three choices, indices 0
        // to 2 get distractors and index 3 gets the answer.
        answers = new SingleLineText[choices.length + 1];
        for (int i = 0; i <= choices.length; i++) { // Last occurrence is for the correct answer
            answers[i] = new SingleLineText();
            if (i < choices.length) {
                answers[i].setText(choices[i]);
            } else {
                answers[i].setText(answer);
            }
            answers[i].setBackground(Color.white);
            answers[i].setMargin(new InsetsD(20.0));
            answers[i].addElementListener(new ElementAdapter() {

                @Override
                public void elementClicked(Element element) {
                    OnLetterClicked(element);
                }
            });
        }
        // The list is backed by answers, so shuffling reorders the array itself; toArray then
        // writes the same order back into it because the array is large enough.
        List<SingleLineText> answersList = Arrays.asList(answers);
        Collections.shuffle(answersList);
        answers = answersList.toArray(answers);
        // Tiles are added in shuffled order, so the answer's position varies from build to build.
        for (int i = 0; i <= choices.length; i++) {
            answersContainer.add(new CenterContainer(answers[i]));
        }

        panel.add(button, "1,0");
        panel.add(answersContainer, "1,2");
        panel.add(buttonContainer, "1,4");

        return panel;
    }

    private void OnAcceptButtonClicked() {
        // Success compares text, not identity; with nothing selected, selectedAnswer is null and
        // the fail event fires.
        if (selectedAnswer != null && selectedAnswer.getText().equals(answer)) {
            fireSuccessEvent();
        } else {
            fireFailEvent();
        }
    }

    private void OnLetterClicked(Element element) {
        // Clicks are ignored once status is no longer STAT_NULL.
        if (status != STAT_NULL) {
            return;
        }

        // Clearing every tile first keeps a single highlight on the last clicked tile, which is
        // the one the accept button checks.
        for (SingleLineText it : answers) {
            it.setBackground(Color.white);
        }
        element.setBackground(highlightColor);
        selectedAnswer = (SingleLineText)element;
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
        for (SingleLineText it : answers) {
            it.setBackground(Color.white);
            // Every tile whose text equals answer gets rightBorder for both normal and hover
            // states, so the frame stays visible while hovered.
            if (it.getText().equals(answer)) {
                it.setNormalBorder(rightBorder);
                it.setHoverBorder(rightBorder);
            }
        }

        // Plays at once through the Player singleton rather than through playerqueue.
        Player.getInstance().play(answerSound);
        acceptButton.setVisible(false);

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
        // Same sound as the one queued by enqueueChildSounds.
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
}
