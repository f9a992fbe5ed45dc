/*
 * Runs a syllable-ordering exercise: the answer's syllables are shuffled into movable tiles that
 * start over a top row of placeholders, and the learner moves them into a bottom row by clicking a
 * tile and then a target. createChildPanel builds the layered layout and must run before any other
 * method, since it fills every array the click handlers index. OnLetterClicked and moveLetterToPos
 * animate tiles and keep positionBinding (tile to placeholder) and userEnteredSyllables (syllable
 * per bottom slot) in step, while updateHelpText shows the current concatenation.
 * OnAcceptButtonClicked compares that concatenation with the answer, and showSolution and reset
 * reposition tiles directly without animation.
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
import de.mimeren.fleppo.player.panel.exercises.animation.AnimationAdapter;
import de.mimeren.fleppo.player.panel.exercises.animation.Animator;
import de.mimeren.fleppo.player.panel.exercises.animation.MovementAnimation;
import de.mimeren.tools.ArrayUtils;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.gui.layouts.CenteredGridLayout;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.gui.layouts.HorizonLayout;
import de.mimeren.tools.gui.layouts.LineBasedLayout;
import de.mimeren.tools.ogg.Sound;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;

public class SyllableOrder extends BaseExercise {

    /**
     * Upper-cased answer word, compared against the concatenated bottom-row syllables and shown by
     * showSolution.
     */
    private String answer;
    /**
     * Syllables in shuffled display order; tile i and both placeholders i are created with
     * syllables[i].
     */
    private String[] syllables;
    /**
     * Unshuffled copy of the syllables; index i is the syllable that belongs on bottom placeholder
     * i.
     */
    private String[] syllablesRightOrder;
    private Sound answerSound;
    /**
     * Syllable currently resting on each bottom placeholder, indexed like
     * syllablePlaceholderBottom, null where the slot is empty.
     */
    private String[] userEnteredSyllables;
	/** Das Panel, auf dem die komplette Übung abläuft. */
	private LayoutContainer theExercise;
    private Button acceptButton;
    private SingleLineText[] syllablePlaceholderTop;
    private SingleLineText[] syllablePlaceholderBottom;
    /**
     * The movable tiles; they live on the wrapper's MODAL_LAYER above the rows, so their positions
     * are set by hand rather than by a layout.
     */
    private SingleLineText[] syllableItems;
    /**
     * Preview of the concatenated bottom row, hidden while it would show only dots.
     */
    private SingleLineText concatSyllables;
    /**
     * Maps each tile to the placeholder it rests on, so a resize can put every tile back over its
     * placeholder.
     */
    private Map<SingleLineText, SingleLineText> positionBinding = new HashMap<SingleLineText, SingleLineText>();
    /**
     * Tile selected by the first click and waiting for a target, or null when nothing is selected.
     */
    private SingleLineText sourceItem = null;
    /**
     * Animations still running, kept so resizes and showSolution can stop them.
     */
    private List<Animator> animators = Collections.synchronizedList(new LinkedList<Animator>());
    /** Gibt an, ob für das entsprechende SingleLineText eine Movement-Animation läuft oder nicht (Klicks auf ein Element werden ignoriert, solange es animiert wird) */
    private boolean[] isAnimated;

    @Override
    protected LayoutContainer createChildPanel() {
        JLayeredPane wrapper = new JLayeredPane();
        // String.split treats the delimiter as a regular expression.
        String delimiter = resources.getString("syllable-delimeter");
        // Both answer and syllables are upper-cased so the final string comparison does not depend
        // on the resource's letter case.
        answer = resources.getString("answer").toUpperCase();
        answerSound = resources.getSound("answer.sound");
        syllables = resources.getString("syllables").split(delimiter);
        for (int i = 0; i < syllables.length; i++) {
            syllables[i] = syllables[i].toUpperCase();
        }
        syllablesRightOrder = new String[syllables.length];
        // The right order is copied before shuffling, because the shuffle below rearranges the
        // syllables array itself through the list view from Arrays.asList.
        System.arraycopy(syllables, 0, syllablesRightOrder, 0, syllables.length);
        acceptButton = new Button(new ElementResources(resources, "acceptButton"));
        userEnteredSyllables = new String[syllables.length];
        acceptButton.addElementListener(new ElementAdapter() {
            @Override
            public void elementClicked(Element e) {
                OnAcceptButtonClicked();
            }
        });
        acceptButton.setToolTipText("Antwort überprüfen");
        // Reshuffles until the order differs from the right one, e.g. ["BA","NA"] until it becomes
        // ["NA","BA"]; the set-size check stops the loop when all syllables are equal, as no
        // shuffle could then change the order.
        while (Arrays.equals(syllables, syllablesRightOrder) && new HashSet<String>(Arrays.asList(syllables)).size() > 1) {
            Collections.shuffle(Arrays.asList(syllables));
        }
        // The wrapper has no layout manager, so the listener below keeps theExercise at the origin
        // filling the wrapper; this makes theExercise coordinates equal wrapper coordinates, which
        // the tile positioning depends on.
        wrapper.setLayout(null);
        wrapper.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                theExercise.setBounds(0, 0, wrapper.getSize().width, wrapper.getSize().height);
            }
        });
        theExercise = new LayoutContainer();
        theExercise.setLayout(new LineBasedLayout(.05, 0));
        wrapper.add(theExercise, JLayeredPane.DEFAULT_LAYER);
        SoundButton speakerButton = new SoundButton(answerSound, SoundButton.AnimationType.SPEAKER);
        LayoutContainer answerRow = new LayoutContainer(FleppoLayout.HorizontalSpacer(60));
        LayoutContainer concatHolder = new LayoutContainer();
        concatHolder.setLayout(new CenteredGridLayout(1, 1));
        // The dots are only initial text; updateHelpText replaces it before it first becomes
        // visible.
        concatSyllables = new SingleLineText(".........");
        concatSyllables.setBackground(new Color(252,232,194));
        concatSyllables.setMargin(textMargin);
        concatSyllables.setVisible(false);
        concatHolder.add(concatSyllables);
        answerRow.add(concatHolder, "1,0");
        answerRow.add(acceptButton, "2,0");
        LayoutContainer topRow = new LayoutContainer(new HorizonLayout(5));
        LayoutContainer bottomRow = new LayoutContainer(new HorizonLayout(5));
        topRow.setResources(new ElementResources(resources, "syllablePanel"));
        bottomRow.setResources(new ElementResources(resources, "syllablePanel"));
        syllableItems = new SingleLineText[syllables.length];
        syllablePlaceholderTop = new SingleLineText[syllables.length];
        syllablePlaceholderBottom = new SingleLineText[syllables.length];
        isAnimated = new boolean[syllableItems.length];
        for (int i = 0; i < syllables.length; i++) {
            syllableItems[i] = new SingleLineText(EnumSet.of(AutoSizeLabel.SCALE.ONCE));
            syllablePlaceholderTop[i] = new SingleLineText(EnumSet.of(AutoSizeLabel.SCALE.UP, AutoSizeLabel.SCALE.DOWN));
            syllablePlaceholderBottom[i] = new SingleLineText(EnumSet.of(AutoSizeLabel.SCALE.UP, AutoSizeLabel.SCALE.DOWN));
            // Applies the shared settings to the tile and both placeholders of syllable i; the
            // placeholders also carry the syllable text but keep it transparent, and all three
            // forward clicks to OnLetterClicked.
            for (int part = 0; part <= 2; part++) {
                SingleLineText obj = null;
                switch (part) {
                    case 0:
                        obj = syllableItems[i];
                        break;
                    case 1:
                        obj = syllablePlaceholderTop[i];
                        break;
                    case 2:
                        obj = syllablePlaceholderBottom[i];
                        break;
                }
                obj.setMargin(new InsetsD(5));
                obj.setText(syllables[i]);
                obj.setTextColor(COLOR_TRANSPARENT);
                obj.setBackground(Color.gray);
                obj.addElementListener(new ElementAdapter() {

                    @Override
                    public void elementClicked(Element e) {
                        OnLetterClicked(e);
                    }
                });
                obj.setPreferredSize(new Dimension(130, 80));
            }
            syllableItems[i].setNormalBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            syllableItems[i].setHoverBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            // Top placeholders become fully transparent, so only a tile over them is visible
            // there, while bottom placeholders stay gray as empty slots.
            syllablePlaceholderTop[i].setBackground(COLOR_TRANSPARENT);
            syllableItems[i].setBackground(Color.white);
            syllableItems[i].setTextColor(Color.black);
            topRow.add(syllablePlaceholderTop[i]);
            bottomRow.add(syllablePlaceholderBottom[i]);
            wrapper.add(syllableItems[i], JLayeredPane.MODAL_LAYER);
            // Every tile starts bound to the top placeholder with its own index.
            positionBinding.put(syllableItems[i], syllablePlaceholderTop[i]);
            syllableItems[i].addTextEventListener(new SingleLineText.TextEventListener() {
                @Override
                public void MaximumFontSize(Element sender, float newMaxSize) {
                    float maxSize = newMaxSize;
                    for (SingleLineText syllableItem : syllableItems) {
                        if (syllableItem != null) {
                            maxSize = Math.min(maxSize, syllableItem.getMaximumFontSize());
                        }
                    }
                    maxSize = Math.min(maxSize, 32);
                    for (SingleLineText syllableItem : syllableItems) {
                        if (syllableItem != null) {
                            syllableItem.setPreferredSize(syllableItem.getMinimumSize());
                            syllableItem.setMaximumSize(syllableItem.getMinimumSize());
                            syllableItem.setFontSize(maxSize);
                            syllableItem.repaint();
                        }
                    }
                }
            });
        }
        topRow.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                // Running movements would end at stale coordinates, so they are stopped and each
                // tile is placed over its bound placeholder, converting screen coordinates into
                // theExercise coordinates.
                stopAnimations();
                Point expScreenLoc = theExercise.getLocationOnScreen();
                for (int i = 0; i < syllableItems.length; i++) {
                    syllableItems[i].setSize(syllablePlaceholderTop[i].getSize());
                    Point p = positionBinding.get(syllableItems[i]).getLocationOnScreen();
                    syllableItems[i].setLocation(p.x - expScreenLoc.x, p.y - expScreenLoc.y);
                }
            }
        });
        topRow.setNormalBorder(BorderFactory.createMatteBorder(3, 3, 0, 3, Color.red));
        bottomRow.setNormalBorder(BorderFactory.createMatteBorder(0, 3, 3, 3, Color.red));
        theExercise.add(speakerButton, "1,0");
        theExercise.add(topRow, "1,2");
        theExercise.add(bottomRow, "1,4");
        theExercise.add(answerRow, "1,6");
        LayoutContainer panel = new LayoutContainer(new BorderLayout());
        panel.add(wrapper);
        return panel;
    }

    private void OnLetterClicked(final Element element) {
        // Clicks are ignored once the status has left STAT_NULL.
        if (this.status != STAT_NULL) return;
        // doInBackground returns true when a tile becomes selected, false when a move was made or
        // the selection should end, and null when the click is ignored; done turns that into the
        // tile highlight.
        new SwingWorker<Boolean, Object>() {

            @Override
            protected Boolean doInBackground() throws Exception {
                int objPositionInArray = ArrayUtils.getObjPositionInArray(element, syllableItems);
                // A tile still in motion cannot be selected or swapped.
                if ((objPositionInArray >= 0) && isAnimated[objPositionInArray]) return null;
                if (objPositionInArray >= 0) {
                    // Swap case: the bottom-slot entries are computed before moving, because
                    // getUIPosition compares current screen locations; the clicked tile goes to
                    // the source's slot and vice versa. Clicking the selected tile again gives
                    // equal positions, so it stays put and is just deselected.
                    if (sourceItem != null) {
                        int usi = getUIPosition(sourceItem, syllablePlaceholderBottom);
                        int uie = getUIPosition(element, syllablePlaceholderBottom);
                        if (usi >= 0) {
                            userEnteredSyllables[usi] = ((SingleLineText) element).getText();
                        }
                        if (uie >= 0) {
                            userEnteredSyllables[uie] = sourceItem.getText();
                        }
                        moveLetterToPos(element, translatePositionOnScreen(sourceItem.getLocationOnScreen(), theExercise.getLocationOnScreen()));
                        moveLetterToPos(sourceItem, translatePositionOnScreen(element.getLocationOnScreen(), theExercise.getLocationOnScreen()));
                        SingleLineText sourcePlace = positionBinding.get(sourceItem);
                        positionBinding.put(sourceItem, positionBinding.get(element));
                        positionBinding.put((SingleLineText) element, sourcePlace);
                        updateHelpText();
                        return false;
                    } else {
                        sourceItem = (SingleLineText) element;
                        return true;
                    }
                } else {
                    // Target is a top placeholder: the selected tile moves there and its former
                    // bottom-slot entry, if any, is cleared.
                    if (ArrayUtils.getObjPositionInArray(element, syllablePlaceholderTop) >= 0) {
                        if (sourceItem == null) {
                            return null;
                        }
                        int ui = getUIPosition(sourceItem, syllablePlaceholderBottom);
                        moveLetterToPos(sourceItem, translatePositionOnScreen(element.getLocationOnScreen(), theExercise.getLocationOnScreen()));
                        positionBinding.put(sourceItem, (SingleLineText) element);
                        if (ui >= 0) {
                            userEnteredSyllables[ui] = null;
                        }
                        return false;
                    } else {
                        // Target is a bottom placeholder: like the top case, but the syllable is
                        // also recorded at the target's bottom index.
                        if (sourceItem == null) {
                            return null;
                        }
                        int ui = getUIPosition(sourceItem, syllablePlaceholderBottom);
                        moveLetterToPos(sourceItem, translatePositionOnScreen(element.getLocationOnScreen(), theExercise.getLocationOnScreen()));
                        positionBinding.put(sourceItem, (SingleLineText) element);
                        if (ui >= 0) {
                            userEnteredSyllables[ui] = null;
                        }
                        userEnteredSyllables[ArrayUtils.getObjPositionInArray(element, syllablePlaceholderBottom)] = sourceItem.getText();
                    }
                }
                return false;
            }

            @Override
            protected void done() {
                try {
                    // A selection paints the tile gray; a completed move restores white, drops the
                    // selection and refreshes the preview.
                    Boolean result = get();
                    if (result == null) return;
                    if (result) {
                        sourceItem.setBackground(Color.gray);
                    } else {
                        sourceItem.setBackground(Color.white);
                        sourceItem = null;
                        updateHelpText();
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(SyllableOrder.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ExecutionException ex) {
                    Logger.getLogger(SyllableOrder.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }.run();
    }

    /**
     * Returns the index of the grid element at exactly the same screen location as textLabel, or
     * -1; a tile in the middle of an animation therefore matches nothing.
     */
    private int getUIPosition(Element textLabel, Element[] grid) {
        for (int i = 0; i < grid.length; i++) {
            if (textLabel.getLocationOnScreen().equals(grid[i].getLocationOnScreen())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the preview from the bottom row, writing "..." for a run of empty slots; e.g. [null,
     * "LA", null, null] gives "...LA...", as the second null is skipped after an existing "...".
     */
    private void updateHelpText() {
        String textToSet = "";
        for (String userEnteredSyllable : userEnteredSyllables) {
            textToSet += (userEnteredSyllable != null ? userEnteredSyllable : textToSet.endsWith("...") ? "" : "...");
        }
        concatSyllables.setText(textToSet);
        // Visible only if something other than dots remains, so an empty bottom row shows nothing.
        concatSyllables.setVisible((textToSet.replaceAll("[.]", "")).length() > 0);
    }

    /**
     * 
     * @param elem das Element, welches verschoben werden soll
     * @param location Ziel-Position im Koordinatensystem von theExercise
     */
    private void moveLetterToPos(final Element elem, Point location) {
        // The flag blocks clicks on the tile until OnAnimationFinished clears it.
        isAnimated[ArrayUtils.getObjPositionInArray(elem, syllableItems)] = true;
        final Animator animator = new Animator(elem);
        animator.addAnimation(new MovementAnimation(elem.getLocation(), location, 4));
        animator.addAnimationListener(new AnimationAdapter() {
            @Override
            public void OnAnimationFinished() {
                isAnimated[ArrayUtils.getObjPositionInArray(elem, syllableItems)] = false;
                animators.remove(animator);
                // If the status left STAT_NULL during the movement, showSolution runs again so the
                // finished animation cannot leave the tile off its solution slot.
                if (status != STAT_NULL) {
                    showSolution();
                }
            }
        });
        animator.startAnimation();
        animators.add(animator);
    }

    private Point translatePositionOnScreen(Point screenPosition, Point containerLocOnScreen) {
        // Copies the point before shifting it, so the caller's screen Point is not modified.
        Point translated = new Point(screenPosition);
        translated.translate(-containerLocOnScreen.x, -containerLocOnScreen.y);
        return translated;
    }

    private void stopAnimations() {
        // Failures while stopping one animator are ignored so the remaining ones are still
        // stopped; the list is cleared afterwards either way.
        for (int i = 0; i < animators.size(); i++) {
            try {
                animators.get(i).stopAnimation();
            } catch (RuntimeException re) {}
        }
        animators.clear();
    }

    private void OnAcceptButtonClicked() {
        // Empty slots are skipped, e.g. entries ["BA","NA","NE"] give "BANANE", which then must
        // equal the upper-cased answer.
        String userEnteredString = "";
        for (String userEnteredSyllable : userEnteredSyllables) {
            userEnteredString += (userEnteredSyllable != null ? userEnteredSyllable : "");
        }
        if (userEnteredString.equals(answer)) {
            fireSuccessEvent();
        } else {
            fireFailEvent();
        }
    }

    @Override
    public void showSolution() {
        stopAnimations();
        acceptButton.setVisible(false);
        concatSyllables.setText(answer);
        concatSyllables.setVisible(true);
        for (int i = 0; i < syllableItems.length; i++) {
            syllableItems[i].setLocation(translatePositionOnScreen(syllablePlaceholderBottom[i].getLocationOnScreen(), theExercise.getLocationOnScreen()));
            positionBinding.put(syllableItems[i], syllablePlaceholderBottom[i]);
            syllableItems[i].setText(syllablesRightOrder[i]);
            syllableItems[i].setBackground(Color.WHITE);
        }
    }

    @Override
    protected void SoundsStarted() {
    }

    @Override
    protected void SoundsFinished() {
    }

	/**
	 * Both this and enqueueRightAnswerSound queue the spoken answer.
	 */
	@Override
	public void enqueueChildSounds() {
        playerqueue.enqueueSound(answerSound);
	}

    @Override
    protected void childReset() {
        
    }

    @Override
    protected void enqueueRightAnswerSound() {
        playerqueue.enqueueSound(answerSound);
    }

    @Override
    protected void updateBorderStatus() {
    }

    @Override
    public void reset() {
        // One extra entry stays false as a sentinel, so the free-slot scans below always stop;
        // e.g. with three tiles and top slots 0 and 2 occupied, the first scan stops at 1, and
        // with all three occupied it stops at 3.
        boolean[] filledPlaces = new boolean[syllableItems.length + 1];
        for (int i = 0; i < syllableItems.length; i++) {
            int topPosition = getUIPosition(syllableItems[i], syllablePlaceholderTop);
            if (topPosition >= 0) {
                filledPlaces[topPosition] = true;
            }
        }
        int nextFreePlace = 0 - 1;
        while (filledPlaces[++nextFreePlace]);
        // If every top slot is occupied, no tile sits in the bottom row, so there is nothing to
        // move back.
        if(nextFreePlace>=syllableItems.length){ /*keine freie Stelle gefunden -> nichts falsch*/
            return;
        }
        for (int i = 0; i < syllableItems.length; i++) {
            int by = getUIPosition(syllableItems[i], syllablePlaceholderBottom);
            // Index of the tile's text in the right order; a tile on a bottom slot whose index
            // differs from it is in a wrong place.
            int bi = ArrayUtils.getObjPositionInArray(syllableItems[i].getText(), syllablesRightOrder);

            if((by>=0) && (bi!=by))
            {
                /*position wird durch falsches SingleLineText belegt*/
                filledPlaces[nextFreePlace] = true;
                /* syllableItems[i] in die erste Reihe verschieben
                 */
                syllableItems[i].setLocation(translatePositionOnScreen(syllablePlaceholderTop[nextFreePlace].getLocationOnScreen(), theExercise.getLocationOnScreen()));
                // The wrong tile moves to the next free top slot without animation, and its
                // bottom-slot entry is cleared; correctly placed tiles stay.
                positionBinding.put(syllableItems[i], syllablePlaceholderTop[nextFreePlace]);
                userEnteredSyllables[by] = null;                    

                while (filledPlaces[++nextFreePlace]); // nächste freie Position finden
                // Stops once the scan reaches the sentinel, meaning no top slot is left free.
                if(nextFreePlace>=syllableItems.length){ /*keine freie Stelle gefunden*/
                    break;
                }
            }
        }
        updateHelpText();
    }
}
