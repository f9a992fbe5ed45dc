/*
 * Builds an anagram exercise: the answer's letters plus extra distractor letters appear as
 * shuffled tiles over a grid of cells beside a picture, and the learner moves them by clicking
 * into a row of answer slots below. createChildPanel assembles the layered layout, creates tiles
 * and place holders, and installs a resize listener that computes every cell and slot position
 * into letterPositions. All clicks pass through one shared listener to OnLetterTileClicked, which
 * swaps or moves tiles by animation; each tile's refersTo index records where it sits. The accept
 * button checks the slots, marks correct letters green and fires success, flat or fail events.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.Letter;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.helpers.LetterManager;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementListener;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.fleppo.player.panel.exercises.animation.AnimationAdapter;
import de.mimeren.fleppo.player.panel.exercises.animation.Animator;
import de.mimeren.fleppo.player.panel.exercises.animation.MovementAnimation;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.gui.layouts.CenteredGridLayout;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.ogg.Sound;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.border.BevelBorder;

/**
 * AnagramPicture - A basic anagram letter exercise
 * It uses and supports Grid Layout for the Letter Tiles. And a Centered Grid Layout
 *  for the Picture in the top left.
 *
 */
public class AnagramPicture extends BaseExercise {

    // Pane on which the tiles are placed and moved by animations
    private MovementPane panel;
    // LetterManager holding all letter tiles (e.g. for their common size)
    private LetterManager letters;
    /**
     * Checks the slots when clicked; hidden by showSolution.
     */
    private Button acceptButton;
    /**
     * Picture shown left of the letter grid; its help is switched on in childReset when allowed
     * and off in stop, and its help hover sound is the right answer sound.
     */
    private Button picture;

    // Number of letter tiles (answer letters plus additional letters)
    private int allLettersLength;
    // List of the running animators (so they can be interrupted / stopped)
    private final List<Animator> animators = new LinkedList<Animator>();

    /**
     * One tile per character of answer plus distractors; since the answer comes first, indices
     * below rightAnswer.length() hold exactly the answer letters in order.
     */
    private NumbLetter letter[];

    /**
     * Target location for each position index: 0 to N-1 are the grid cells (N tiles), N to N+A-1
     * the answer slots, slot N+k matching rightAnswer.charAt(k). Filled only by the lettersPanel
     * resize listener.
     */
    private Point letterPositions[];
    /**
     * Clickable elements parallel to letterPositions: the first N are laid out by the grid of
     * lettersPanel, the rest are the gray answer slots placed by hand on the movement pane.
     */
    private Element placeHolders[];
    /**
     * Shared by all tiles and place holders so that one selection state spans every click.
     */
    private ElementListener selectionListener;
    /**
     * Single child of usersPanel; its bounds give the left edge and available width of the answer
     * slot row.
     */
    private Panel deltaPanel;
    /**
     * Answer length minus letters newly accepted at the last check; -1 before any check, which
     * sends audio feedback to the base class.
     */
    private int wrongCharactersCount;

    /**
     * Construct the mechanical part
     */
    public AnagramPicture() {
        panel = new MovementPane();
        deltaPanel = new Panel();
        wrongCharactersCount = -1;
    }

    /**
     * Layers the tile pane above the laid out exercise in a JLayeredPane, so tiles can be placed
     * freely at absolute coordinates over the grid and answer row. The returned wrapper keeps both
     * layers sized to itself.
     */
    @Override
    protected LayoutContainer createChildPanel() {

        JLayeredPane theExercise_In_WrappedLayer = new JLayeredPane();
        // The content for the JLayeredPane
        LayoutContainer theExercise = new LayoutContainer();
        theExercise_In_WrappedLayer.setLayout(null);
        theExercise_In_WrappedLayer.add(theExercise, JLayeredPane.DEFAULT_LAYER);

        // Initial tile size only; the lettersPanel resize listener replaces it with a square
        // between 40 and 100.
        letters = new LetterManager(new Dimension(100, 50));

        // The current selection lives in this listener; OnLetterTileClicked receives it and
        // returns the new one, null meaning nothing selected.
        selectionListener = new ElementAdapter() {

            Element from = null;

            @Override
            public void elementClicked(Element content) {
                from = OnLetterTileClicked(content, from);
            }
        };

        // Falls back to the answer itself, which leaves no distractor letters after the removal
        // below.
        String configuredLetters = resources.getString("allLetters");
        if (null == configuredLetters) {
            configuredLetters = resources.getString("answer");
        }

        // Removes every occurrence of the whole answer string, not single characters, so the
        // configured letters must contain the answer as one substring for the rest to be
        // distractors.
        String falseLetters = configuredLetters.replace(rightAnswer, "");

        // A single distractor becomes upper case; otherwise the first half becomes upper case and
        // the rest lower, e.g. "xyzw" gives "XYzw" and "abc" gives "Abc". An empty remainder stays
        // empty.
        if (falseLetters.length() == 1) {
            falseLetters = falseLetters.toUpperCase();
        } else {
            falseLetters = falseLetters.toLowerCase();
            for (int i = 0; i < falseLetters.length() / 2; i++) {
                falseLetters = falseLetters.substring(0, i) + falseLetters.substring(i, i + 1).toUpperCase()
                        + falseLetters.substring(i + 1, falseLetters.length());
            }
        }


        final String allLettersString = rightAnswer + falseLetters;
        allLettersLength = allLettersString.length();
        // Array sizes: N = answer length plus distractors, A = answer length.
        letter = new AnagramPicture.NumbLetter[allLettersString.length()];
        // Letters In Tiles plus Right Placings 
        placeHolders = new Element[allLettersString.length() + rightAnswer.length()];
        letterPositions = new Point[allLettersString.length() + rightAnswer.length()];

        /* Shuffling the start positions of the letter tiles */
        int[] numbers = new int[allLettersString.length()];
        for (int i = 0; i < allLettersString.length(); i++) {
            numbers[i] = i;
        }
        // Swaps element 0 with a random index 2N times; every step is a swap, so numbers stays a
        // permutation of 0 to N-1 and each tile gets its own cell.
        Random r = new Random(System.nanoTime());
        for (int i = 0; i < numbers.length * 2; i++) {
            int j = r.nextInt(numbers.length);
            int temp = numbers[0];
            numbers[0] = numbers[j];
            numbers[j] = temp;
        }

        for (int i = 0; i < allLettersString.length(); i++) {
            letter[i] = new NumbLetter(allLettersString.charAt(i));
            letters.add(letter[i]);
            panel.add(letter[i]);
            // Each tile starts in a distinct grid cell, never in an answer slot.
            letter[i].refersTo = numbers[i];
            letter[i].setBackground(Color.white);
            letter[i].addElementListener(selectionListener);
        }

        for (int i = 0; i < allLettersString.length(); i++) {
            placeHolders[i] = new Element();
            // Parked off screen; the grid layout of lettersPanel later gives these cells their
            // real bounds.
            placeHolders[i].setBounds(10000, 10000, 10, 10);
            letterPositions[i] = new Point();
            placeHolders[i].addElementListener(selectionListener);

        }
        for (int i = allLettersString.length(); i < allLettersString.length() + rightAnswer.length(); i++) {

            placeHolders[i] = new Element();
            // Answer slots are not under a layout manager; the resize listener moves and sizes
            // them.
            placeHolders[i].setBounds(10000, 10000, 10, 10);
            placeHolders[i].setBackground(Color.GRAY);
            letterPositions[i] = new Point();
            placeHolders[i].addElementListener(selectionListener);
            panel.add(placeHolders[i]);
        }
        Panel[] deltaPanels = new Panel[rightAnswer.length()];
        // additional gray Panels for the answer slots, hidden once the layout is done
        for (int i = 0; i < rightAnswer.length(); i++) {
            deltaPanels[i] = new Panel();
            deltaPanels[i].setBackground(Color.GRAY);
            panel.add(deltaPanels[i]);
        }


        /* 1.) The container of the central picture */
        final LayoutContainer pictureContainer = new LayoutContainer(new CenteredGridLayout(1, 1));
        /* 2.) The container that in which the letter tiles will be placed by the user */
        final LayoutContainer lettersPanel = new LayoutContainer(new ElementResources(resources,
                "lettersPanel"));
        /* 3.) The container that will contain the answer row */
        final LayoutContainer usersPanel = new LayoutContainer();
        /* 4.) This container divides the (1) and (2)*/
        final LayoutContainer topContainer = new LayoutContainer(FleppoLayout.splitQuotaX(0.3));
        /* 5.) The Bottom container containing (3) + accept Button*/
        final LayoutContainer bottomContainer = new LayoutContainer(new ElementResources(resources,
                "usersPanel"));
        bottomContainer.setLayout(FleppoLayout.splitQuotaX(0.9));
        /* 6.) accept button */
        acceptButton = new Button(new ElementResources(resources, "acceptButton"));
        acceptButton.setMargin(new InsetsD(5.0));
        /* 7.) The central container (top + bottom container (4)+(5)) into which the exercise is will be put */
        theExercise.setLayout(FleppoLayout.splitQuotaY(0.85));

        // ---------------------------------------------------------------
        /* 1.1.) A Central picture */
        this.picture = new Button(new ElementResources(resources, "pic"));
        this.picture.setMargin(new InsetsD(0.0, 20.0, 0.0, 0.0));
        pictureContainer.add(this.picture);
        // -------------------------------------------------------------------------------

        /* 4.) The container of the picture and the letters with margin = (10) */
        topContainer.setMargin(new InsetsD(10.0));
        // ------------------------------------------------------------------------------------------
        topContainer.add(pictureContainer, "0,0");
        topContainer.add(lettersPanel, "1,0");
        bottomContainer.add(usersPanel, "0,0");
        bottomContainer.add(acceptButton, "1,0");
        theExercise.add(topContainer, "0,0");
        theExercise.add(bottomContainer, "0,1");
        // here the container of the letters and the answer field are added as DIRECT children

        // ---------------------------------------------------------------------------------------


        // ---------------------------------------------------------
        // Adding all NECESSARY Event Listeners
        // ---------------------------------------------------------
        acceptButton.addElementListener(new ElementAdapter() {

            @Override
            public void elementClicked(Element content) {
                OnAcceptButtonClicked();
            }
        });

        acceptButton.setToolTipText("Antwort überprüfen");

        picture.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                OnPictureHoverOn();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                OnPictureClicked();
            }
        });
        // ------------------------------------------------------------
        /* Now adding all numbered Place holders of the letter tiles
        under grid layout one by one*/
        int columns = (int) (Math.sqrt(allLettersString.length()) * 1.5);
        lettersPanel.setLayout(new GridLayout(0, columns, 20, 20));
        lettersPanel.setMargin(new InsetsD(20.0));
        for (int i = 0; i < allLettersString.length(); i++) {
            lettersPanel.add(placeHolders[i]);
        }


        usersPanel.setLayout(new GridLayout(1, 0, 20, 20));
        usersPanel.setMargin(new InsetsD(20.0));
        usersPanel.add(deltaPanel);

        // ------------------------------------------------------------
        // after adding elements of sub layers add sub layer
        panel.setVisible(true);
        // One layer below the drag layer, so the tile pane sits above the exercise in
        // DEFAULT_LAYER.
        theExercise_In_WrappedLayer.add(panel, new Integer(JLayeredPane.DRAG_LAYER - 1));
        LayoutContainer wrapLayer = new LayoutContainer(FleppoLayout.split(1, 1));
        wrapLayer.setMargin(new InsetsD(20.0));
        // ---------------------------------------------------------
        // Add Essential Listeners
        // ---------------------------------------------------------
        // Keep the movement pane and the exercise sized to the wrapping layer
        wrapLayer.addHierarchyBoundsListener(new HierarchyBoundsListener() {
            @Override
            public void ancestorMoved(HierarchyEvent e) {
            }

            @Override
            public void ancestorResized(HierarchyEvent e) {
                // The exercise is 40 pixels smaller in each direction, matching the 20 pixel
                // margin of the wrapper on each side.
                panel.setBounds(0, 0, wrapLayer.getSize().width, wrapLayer.getSize().height);
                theExercise.setBounds(0, 0, wrapLayer.getSize().width - 40, wrapLayer.getSize().height - 40);
                // Tile targets are recomputed after a resize, so running animations would head for
                // stale positions.
                abortAnimation();
                return;
            }
        });

        // Same sizing on the wrapper's own resize, but without stopping animations.
        wrapLayer.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                panel.setBounds(0, 0, wrapLayer.getSize().width, wrapLayer.getSize().height);
                theExercise.setBounds(0, 0, wrapLayer.getSize().width - 40, wrapLayer.getSize().height - 40);
                return;
            }
        });

        // Essential Listener for the letter sizes for all other elements to be positioned accordingly
        lettersPanel.addComponentListener(new ComponentAdapter() {

            // Gap in pixels between neighbouring answer slots.
            private static final int distance = 3;

            @Override
            public void componentResized(ComponentEvent e) {
                // GridLayout gives all cells equal size, so cell 0 stands for every cell.
                int widthPerHolder = placeHolders[0].getSize().width;
                int heightPerHolder = placeHolders[0].getSize().height;

                widthPerHolder = Math.min(widthPerHolder, (deltaPanel.getSize().width - distance * (rightAnswer.length())) / (rightAnswer.length()));
                heightPerHolder = Math.min(heightPerHolder, (deltaPanel.getSize().height));
                widthPerHolder -= 20;
                heightPerHolder -= 20;

                int size = Math.min(widthPerHolder, heightPerHolder);
                size = Math.min(size, 100);
                size = Math.max(size, 40);
                letters.setSize(new Dimension(size, size));


                for (Panel dl : deltaPanels) {
                    dl.setSize(letters.getSize());
                }

                // Grid cell bounds are relative to lettersPanel, so its location is added to get
                // coordinates on the tile pane.
                int lPXCorner = lettersPanel.getLocation().x;
                int lPYCorner = lettersPanel.getLocation().y;
                Random r = new Random(System.nanoTime());
                // random position of each tile inside its place holder cell
                for (int i = 0; i < allLettersString.length(); i++) {
                    Rectangle neededSize = placeHolders[i].getBounds();

                    // Room left in the cell for a random offset, so the tile stays inside its
                    // cell.
                    int width = neededSize.width - size;
                    int height = neededSize.height - size;

                    // nextInt needs a positive bound, so a cell not larger than the tile gives no
                    // random offset in that direction.
                    int randX = r.nextInt(Math.max(width, 1));
                    int randY = r.nextInt(Math.max(height, 1));

                    letterPositions[i] = new Point(lPXCorner + neededSize.x + randX,
                            lPYCorner + neededSize.y + randY);

                }
                int uPXCorner = bottomContainer.getLocation().x;
                int uPYCorner = bottomContainer.getLocation().y;

                // Slot k starts at the deltaPanel's left edge plus k*(size+3), e.g. size 60 gives
                // x offsets 0, 63, 126; the row is centered vertically in usersPanel.
                int upppCornerX = uPXCorner + deltaPanel.getBounds().x;
                int upppCornerY = uPYCorner + (usersPanel.getHeight() - size) / 2;
                // Answer slots in one row, vertically centered
                for (int i = allLettersString.length();
                     i < allLettersString.length() + AnagramPicture.this.rightAnswer.length(); i++) {
                    letterPositions[i] = new Point(upppCornerX + (i - allLettersLength) * (size + distance), upppCornerY);
                    placeHolders[i].setLocation(letterPositions[i]);
                    placeHolders[i].setSize(size, size);
                }

                // Move all the letters to their current positions
                for (int i = 0; i < allLettersString.length(); i++) {
                    // Placed directly without animation, so a resize also draws fresh random spots
                    // within the cells.
                    letter[i].setLocation(letterPositions[letter[i].refersTo]);
                }
                // Hide the answer slot panels
                for (int i = 0; i < AnagramPicture.this.rightAnswer.length(); i++) {
                    deltaPanels[i].setVisible(false);
                }
            }
        });

        wrapLayer.add(theExercise_In_WrappedLayer, "0,0");
        wrapLayer.invalidate();
        return wrapLayer;

    }

    /**
     * Returns the new selection. A first click on an unaccepted tile selects it and grays it; a
     * second click on a tile swaps the two (clicking the same tile again just deselects it); a
     * second click on a free cell or slot moves the selected tile there. Clicks on an occupied
     * place holder keep the selection.
     */
    private Element OnLetterTileClicked(Element content, Element from) {

        // No moves are taken while the exercise status is anything other than STAT_NULL.
        if (status != STAT_NULL) {
            return from;
        }

        // Green tiles were accepted by a check and cannot be picked first, though a selected tile
        // may still be swapped with one.
        if (from == null && content instanceof NumbLetter && status != STAT_SUCCESS && content.getBackground() != smartGreen) {
            from = content;
            content.setBackground(Color.gray);
        } else if (from != null) {
            if (from instanceof Letter && content instanceof NumbLetter) {
                from.setBackground(Color.white);
                content.setBackground(Color.white);
                changeLetterWithLetter((NumbLetter) from, (NumbLetter) content);
                from = null;
            } else if (from instanceof NumbLetter) {

                int contentPosition = 0;
                // Linear search for the clicked place holder's index, which serves as a position
                // index in letterPositions.
                for (; contentPosition < placeHolders.length && placeHolders[contentPosition] != content; contentPosition++) {
                }

                int fromPosition = ((NumbLetter) from).refersTo;
                // Each position holds at most one tile, so a place holder already referred to by
                // any tile is refused.
                for (NumbLetter nl : letter) {
                    if (nl.refersTo == contentPosition) {
                        return from;
                    }
                }
                from.setBackground(Color.white);
                changeLetterWithPlaceholder((NumbLetter) from, fromPosition, contentPosition);
                from = null;
            } else if (content instanceof NumbLetter) {
                int fromPosition = 0;
                for (; fromPosition < placeHolders.length && placeHolders[fromPosition] != from; fromPosition++) {
                }
                int contentPosition = ((NumbLetter) content).refersTo;
                for (NumbLetter nl : letter) {
                    if (nl.refersTo == fromPosition) {
                        return from;
                    }
                }
                content.setBackground(Color.white);
                changeLetterWithPlaceholder((NumbLetter) content, contentPosition, fromPosition);
                from = null;
            }
        }
        return from;

    }

    /**
     * Counts tiles sitting in slots, turns newly correct ones green and leaves green ones
     * untouched. Success needs all A slots filled with no wrong letter; otherwise a newly accepted
     * letter gives a flat event and none gives fail. Example: answer "HAUS" with H,A,S,U placed
     * turns H and A green and fires flat; checking again unchanged finds no new letter and fires
     * fail.
     */
    private void OnAcceptButtonClicked() {

        if (status == STAT_SUCCESS) {
            return;
        }

        boolean acceptedOneLetter = false;
        boolean wholeWordPerfect = true;
        int amountOfRightPlacements = rightAnswer.length();
        wrongCharactersCount = rightAnswer.length();

        for (int i = 0; i < allLettersLength; i++) {
            if (letter[i].refersTo >= allLettersLength) {
                // Counts down once per occupied slot, so zero means every slot is filled.
                amountOfRightPlacements--;
                if (letter[i].getBackground() == smartGreen) {
                    continue;
                }

                // Exact character comparison, so case counts; slot index N+k is compared with
                // answer position k.
                if (letter[i].getLetter() == rightAnswer.charAt(letter[i].refersTo - allLettersLength)) {
                    acceptedOneLetter = true;
                    wrongCharactersCount--;
                    letter[i].setBackground(smartGreen);
                } else {
                    wholeWordPerfect = false;
                }
            }
        }

        if (wholeWordPerfect && amountOfRightPlacements == 0) {
            this.fireSuccessEvent();
        } else if (acceptedOneLetter) {
            this.fireFlatEvent();
        } else {
            this.fireFailEvent();
        }

    }

    private void OnPictureHoverOn() {

    }

    private void OnPictureClicked() {

    }


    /**
     * Kinds 1 and 2 get a missing character sound while the last check left one, or between one
     * and A-1, letters unaccepted and the finish screen is not shown; other cases of those kinds
     * go to the base class. Other kinds enqueue nothing.
     */
    @Override
    public void enqueueAudioFeedback(int kind) {
        if (!this.playAudioFeedback) {
            return;
        }


        playerqueue.removeSoundListeners();

        if (kind == 0) {
            super.enqueueAudioFeedback(kind);
        } else if (kind == 1 || kind == 2) {
            if (wrongCharactersCount == 1 && !isFinishScreen()) {
                playerqueue.enqueueSound(audioMissingCharacter);
            } else if (wrongCharactersCount >= 1 && wrongCharactersCount < rightAnswer.length()
                    && !isFinishScreen()) {
                playerqueue.enqueueSound(audioMissingCharacters);
                // Picks a random sound for the next time this case comes up, so the same clip is
                // not always repeated.
                audioMissingCharacters = new Sound(audioMissingPathes[randomMissing.nextInt(audioMissingPathes.length)]);
            } else {
                super.enqueueAudioFeedback(kind);
            }
        }
    }




    /**
     * Targets are read before refersTo is swapped; swapping first would send each tile to its own
     * place.
     */
    private void changeLetterWithLetter(NumbLetter letter1, NumbLetter letter2) {

        moveLetter(letter1, letterPositions[letter2.refersTo]);
        moveLetter(letter2, letterPositions[letter1.refersTo]);
        int tmp = letter2.refersTo;
        letter2.refersTo = letter1.refersTo;
        letter1.refersTo = tmp;
    }

    /**
     * Animates from the tile's current location and tracks the animator in the list so
     * abortAnimation can stop it; every access to the list holds its lock.
     */
    private void moveLetter(NumbLetter nl, Point targetPosition) {

        final Animator animator = new Animator(nl);
        animator.addAnimation(new MovementAnimation(nl.getLocation(), targetPosition, 3.0));
        animator.addAnimationListener(new AnimationAdapter() {
            @Override
            public void OnAnimationFinished() {
                synchronized (animators) {
                    animators.remove(animator);
                }
            }
        });
        animator.startAnimation();
        synchronized (animators) {
            animators.add(animator);
        }
    }

    /**
     * The index is updated at once, before the animation ends, so later clicks and checks already
     * see the new position.
     */
    private void changeLetterWithPlaceholder(NumbLetter nl, int oldPosition, int newPosition) {

        nl.refersTo = newPosition;
        moveLetter(nl, letterPositions[newPosition]);
    }

    /**
     * Stops every tracked animation and forgets them; callers then place tiles directly.
     */
    private void abortAnimation() {
        synchronized (animators) {
            for (int i = 0; i < animators.size(); i++) {
                animators.get(i).stopAnimation();
            }
            animators.clear();
        }
    }

    /**
     * Puts the answer tiles, which are the first A entries of letter, directly into their slots in
     * order and clears their green colour.
     */
    @Override
    public void showSolution() {

        abortAnimation();
        acceptButton.setVisible(false);
        for (int i = 0; i < rightAnswer.length(); i++) {
            letter[i].setLocation(letterPositions[i + allLettersLength]);
            letter[i].setBackground(Color.white);
            letter[i].refersTo = i + allLettersLength;
        }
        return;
    }

    /**
     * Sends every wrongly placed slot tile back to the first free position, leaving correct ones
     * in their slots. With N cells and N tiles, a tile in a slot means a cell is free, so the scan
     * stops inside the grid.
     */
    @Override
    protected void childReset() {
        this.abortAnimation();
        if (this.isHelpAllowed()) {
            picture.enableHelp(true);
        }
        boolean occupiedIndices[] = new boolean[placeHolders.length];

        for (int i = 0; i < this.letter.length; i++) {
            occupiedIndices[this.letter[i].refersTo] = true;
        }

        for (int i = 0; i < this.allLettersLength; i++) {
            if (this.letter[i].refersTo >= this.allLettersLength
                    && this.letter[i].getLetter() != this.rightAnswer.charAt(letter[i].refersTo - this.allLettersLength)) {
                int j = 0;

                for (; occupiedIndices[j] && j < occupiedIndices.length - 1; j++) {
                    ;
                }
                this.letter[i].setLocation(letterPositions[j]);
                this.letter[i].refersTo = j;
                occupiedIndices[j] = true;
            }
        }
        return;
    }

    /**
     * Uses the picture's help hover sound as the right answer sound, when there is one.
     */
    @Override
    protected void enqueueRightAnswerSound() {
        if (picture.getHelpHoverSound() != null) {
            playerqueue.enqueueSound(picture.getHelpHoverSound());
        }
    }

    @Override
    public void enqueueChildSounds() {
    }

    @Override
    protected void SoundsFinished() {
    }

    @Override
    protected void SoundsStarted() {
    }

    @Override
    protected void updateBorderStatus() {
    }

    /**
     * Tile that knows its position: refersTo indexes letterPositions and placeHolders. Normal and
     * hover borders are the same raised bevel, so hovering does not change the look.
     */
    private class NumbLetter extends Letter {
        public int refersTo;

        public NumbLetter(char c) {
            super(c);
            this.setNormalBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            this.setHoverBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        }
    }

    /**
     * Also turns off the picture help.
     */
    @Override
    public void stop() {
        super.stop();
        this.picture.enableHelp(false);
    }

    /**
     * Pane with no layout manager, so tiles keep the locations set on them; the cast picks the
     * LayoutManager constructor overload.
     */
    private class MovementPane extends Panel {

        public MovementPane() {
            super((LayoutManager) null);
        }
    }
}
