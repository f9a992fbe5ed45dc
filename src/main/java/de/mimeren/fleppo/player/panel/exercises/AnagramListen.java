package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.Letter;
import de.mimeren.fleppo.player.panel.elements.SoundButton;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.border.BevelBorder;

/**
 * Exercise in which the student listens to a word and assembles it from shuffled letter tiles,
 * which may contain additional letters that are not part of the answer.
 */
public class AnagramListen extends BaseExercise {
    //Pane above the other elements that holds all movable letters and the answer placeholders.
    private MovementPane panel = new MovementPane();          

    private LetterManager letters;

    //The button which accepts the answer and processes any feedback
    private Button acceptButton;
    
    //The sound for the exercise, which is the sound of the correct answer.
    private SoundButton sound;

    //Area inside the users panel where the answer slots are placed
    private Panel deltaPanel = new Panel();

    //The location on the glass pane where the letters should always be
    private Point[] letterPositions;
    //Placeholders for the letter area followed by the answer slots
    private Element[] placeHolders;

    //The total number of letters offered to the student (answer letters plus additional letters).
    private int allLettersLength;

    //The animators of the moving letters
    private final List<Animator> animators = new LinkedList<Animator>();

    //An answer of the student consists of a series of animated NumbLetters.
    private NumbLetter[] letter;

    //Listener for clicks on letters and placeholders.
    private ElementListener selectionListener;

    //Stores the number of characters that were wrong during the last check.
    private int wrongCharactersCount = -1;

    /**
     * Index rule shared by placeHolders, letterPositions and NumbLetter.refersTo: 0 to
     * allLettersLength-1 are the letter area, and allLettersLength onward are answer slots, where
     * slot k must hold rightAnswer.charAt(k).
     */
    @Override
    protected LayoutContainer createChildPanel() {
        //This panel contains all elements of this exercise.
        JLayeredPane pane = new JLayeredPane();

        //This panel will contain all normal elements.
        LayoutContainer theExercise = new LayoutContainer();

        //It is null, because we manually place the elements
        pane.setLayout(null);

        //Add the exercise panel to the background layer
        pane.add(theExercise, JLayeredPane.DEFAULT_LAYER);

        /* =======================================
         * Create any UI elements
         * ===================================== */
        //The letters used by this exercise
        letters = new LetterManager(new Dimension(100,50));

        // The selection survives between clicks because it lives in this one listener, which all
        // letters and placeholders share.
        selectionListener = new ElementAdapter() {
            //The element that is currently selected
            Element from = null;

            @Override
            public void elementClicked(Element element) {
                //The click handler returns the element that stays selected afterwards.
                from = OnLetterTileClicked(element, from);
            }
        };

        //The additional letters offered besides the answer
        String otherLetters;

        //The letters offered to the student
        otherLetters = resources.getString("allLetters");

        //If there are no other letters, just copy the answer
        if(otherLetters == null)
            otherLetters = resources.getString("answer");

        //Remove the right answer from the string
        otherLetters = otherLetters.replace(rightAnswer, "");

        //Convert the characters to mixed capitalization
        if(otherLetters.length() == 1)
            otherLetters = otherLetters.toUpperCase();
        else {
            // The whole answer has already been removed as one piece, e.g. "catxy" with answer
            // "cat" leaves "xy". Longer strings get their first half upper-cased below, e.g.
            // "xyzw" becomes "XYzw" and "xyz" becomes "Xyz".
            otherLetters = otherLetters.toLowerCase();
            for(int i = 0; i < otherLetters.length() / 2; i++)
                otherLetters = otherLetters.substring(0, i) + otherLetters.substring(i, i + 1).toUpperCase() + otherLetters.substring(i + 1, otherLetters.length());
        }

        //Add the rightAnswer to the rest.
        final String allLetters = rightAnswer + otherLetters;

        //Store the total number of letters of this exercise
        allLettersLength = allLetters.length();

        //Create as many NumbLetters as there are letters in allLetters
        letter = new NumbLetter[allLetters.length()];

        //This element will store the positions of any placeholders.
        //A placeholder is either a location where a moving letter may sit or where the answer of the student has to be.
        placeHolders = new Element[allLetters.length() + rightAnswer.length()];

        // Parallel to placeHolders: entry i is the point where a letter sitting on placeholder i
        // is drawn.
        letterPositions = new Point[allLetters.length() + rightAnswer.length()];

        //The starting placeholder index of every letter, shuffled below.
        int[] order = new int[allLetters.length()];
        // order is a permutation of 0..n-1, so every letter starts on its own letter-area
        // placeholder and no answer slot is filled.
        for(int i = 0; i < allLetters.length(); i++)
            order[i] = i;

        //Create a random generator
        Random r = new Random(System.nanoTime());

        //Shuffle by repeatedly swapping the first entry with a random one.
        for(int i = 0; i < order.length * 2; i++) {
            // Each swap exchanges entry 0 with a random entry, which keeps the array a
            // permutation. 2n swaps are done.
            int index = r.nextInt(order.length);

            int temp = order[0];
            order[0] = order[index];
            order[index] = temp;
        }

        //Add all letters to the layer of the pane.
        for(int i = 0; i < allLetters.length(); i++) {
            // letter[i] holds allLetters.charAt(i), so the first rightAnswer.length() letters
            // spell the answer in order. showSolution relies on this.
            letter[i] = new NumbLetter(allLetters.charAt(i));

            letters.add(letter[i]);
            panel.add(letter[i]);

            //Each letter starts at a randomly chosen placeholder
            letter[i].refersTo = order[i];

            letter[i].setBackground(Color.white);
            letter[i].addElementListener(selectionListener);
        }

        //For any letter, we now create a corresponding placeholder
        for(int i = 0; i < allLetters.length(); i++) {
            placeHolders[i] = new Element();
            // These stay off-screen until the grid layout of lettersPanel gives them real bounds.
            // They only mark where letters go and are not on the movement pane.
            placeHolders[i].setBounds(10000, 10000, 10, 10); //Just allocate a fixed position for now
            letterPositions[i] = new Point();

            placeHolders[i].addElementListener(selectionListener);
        }

        //Create the placeholders for the answer slots, one for each character of the right answer.
        for(int i = allLetters.length(); i < allLetters.length() + rightAnswer.length(); i++) {
            placeHolders[i] = new Element();
            // Answer slots sit on the null-layout movement pane, so only the letter-panel resize
            // handler moves them from here.
            placeHolders[i].setBounds(10000, 10000, 10, 10); //Just allocate a fixed position for now
            placeHolders[i].setBackground(Color.gray);
            letterPositions[i] = new Point();
            placeHolders[i].addElementListener(selectionListener);

            panel.add(placeHolders[i]);
        }

        // One extra gray panel per answer slot on the movement pane. Each resize gives them the
        // letter size and then hides them.
        Panel [] positions = new Panel[rightAnswer.length()];
        for(int i = 0; i < rightAnswer.length(); i++) {
            positions[i] = new Panel();
            positions[i].setBackground( Color.gray);
            panel.add(positions[i]);


        }

        //Add all other elements.
        //The audio of the word
        LayoutContainer soundArea = new LayoutContainer(new CenteredGridLayout(1, 1));

        //This area will contain all letters to choose from
        LayoutContainer lettersPanel = new LayoutContainer(new ElementResources(resources, "lettersPanel"));

        //This area will contain the currently placed answer of the student
        LayoutContainer usersPanel = new LayoutContainer();

        LayoutContainer topArea = new LayoutContainer(FleppoLayout.splitQuotaY(.15));

        LayoutContainer answersArea = new LayoutContainer(new ElementResources(resources, "usersPanel"));
        answersArea.setLayout(FleppoLayout.splitQuotaX(.9));

        //The button to check the answer
        acceptButton = new Button(new ElementResources(resources, "acceptButton"));
        acceptButton.setMargin(new InsetsD(5));

        //This panel will contain all modules of the exercise
        theExercise.setLayout(FleppoLayout.splitQuotaY(.85));

        //The audio to hear the answer
        sound = new SoundButton(resources.getSound("answer.sound"), SoundButton.AnimationType.SPEAKER);
        soundArea.add(sound);

        /* =======================================
         * Create the actual structure
         * ===================================== */
        topArea.setMargin(new InsetsD(10, 0));
        topArea.add(soundArea, "0,0");
        topArea.add(lettersPanel, "0,1");

        answersArea.add(usersPanel, "0,0");
        answersArea.add(acceptButton, "1,0");

        theExercise.add(topArea, "0,0");
        theExercise.add(answersArea, "0,1");


        //Add listener to the accept button.
        acceptButton.addElementListener(new ElementAdapter() {
            @Override
            public void elementClicked(Element element) {
                AnagramListen.this.OnAcceptButtonClicked();
            }            
        });

        acceptButton.setToolTipText("Antwort überprüfen");

        //The number of columns grows with the number of letters.
        int xcount = (int)(Math.sqrt(allLetters.length()) * 1.5);

        //The components that will hold the letters do have a grid layout.
        lettersPanel.setLayout(new GridLayout(0, xcount, 20, 20));
        lettersPanel.setMargin(new InsetsD(20));

        //Add any placeholder elements.
        //They are used later to exchange the position and size of the moving letters.
        for(int i = 0; i < allLetters.length(); i++)
            lettersPanel.add(placeHolders[i]);

        //Same for the solution used by the student
        usersPanel.setLayout(new GridLayout(1, 0, 20, 20));
        usersPanel.setMargin(new InsetsD(20));
        // deltaPanel is the only cell of usersPanel, and its width bounds the row of answer slots.
        usersPanel.add(deltaPanel);

        //Make the letter pane visible.
        panel.setVisible(true);

        //Add the glass pane.
        pane.add(panel, new Integer(399));

        /* ================================================================
         * Create events to make the pane change size
         * ============================================================= */

        //If this element is resized, the components of the pane should resize, too.
        //Create an additional panel with size of the current panel divided by 1 by 1.
        //This element should be added to the pane.
        final LayoutContainer wrapLayer = new LayoutContainer(FleppoLayout.split(1, 1));
        wrapLayer.setMargin(new InsetsD(20));
        wrapLayer.addHierarchyBoundsListener(new HierarchyBoundsListener() {
            //Don't do anything here

            @Override
            public void ancestorMoved(HierarchyEvent e) {}
            @Override
            public void ancestorResized(HierarchyEvent e) {
                // The movement pane covers the whole wrapper while theExercise is 40 pixels
                // smaller in each direction, e.g. 760x560 in an 800x600 wrapper.
                panel.setBounds(0, 0, wrapLayer.getSize().width, wrapLayer.getSize().height);
                // Running animations are aborted because their targets are points in
                // letterPositions, which the letter-panel handler recomputes.
                theExercise.setBounds(0, 0, wrapLayer.getSize().width - 40, wrapLayer.getSize().height - 40);

                //When resizing, then abort any active animation.
                abortAnimation();
            }
        });

        //Keep the pane and the exercise sized to the wrapper
        wrapLayer.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Same bounds as the hierarchy handler, but running animations are not aborted
                // here.
                panel.setBounds(0, 0, wrapLayer.getSize().width, wrapLayer.getSize().height);
                theExercise.setBounds(0, 0, wrapLayer.getSize().width - 40, wrapLayer.getSize().height - 40);
            }
        });

        //If the letter panel changes the size, some placeholders change the size, too.
        //We can't calculate the new size of the placeholders, so this has to be done afterwards.
        lettersPanel.addComponentListener(new ComponentAdapter() {
            //The distance between two elements in the answer panel
            private static final int distance = 3;
            @Override
            public void componentResized(ComponentEvent e) {
                //The current size of any placeholder
                int height = placeHolders[0].getSize().height;
                // The slot size starts from the first letter-area placeholder, so there must be at
                // least one letter.
                int width = placeHolders[0].getSize().width;

                //Limit the size so that all answer slots fit into the delta panel
                width = Math.min(width, (deltaPanel.getSize().width - (distance * rightAnswer.length())) / (rightAnswer.length()));
                height = Math.min(height, deltaPanel.getSize().height);

                //Try to leave some more space for the elements.
                height -= 20;
                width -= 20;

                //All letters get the same square size.
                int size = Math.min(width, height);

                //Calculate the actual size
                size = Math.min(100, size);
                // Letters are square, between 40 and 100 pixels. After the 20-pixel reduction,
                // width 77 and height 40 give 40x40, and 130 by 150 gives 100x100.
                height = Math.max(size, 40);
                width = Math.max(size, 40);

                letters.setSize(new Dimension(width, height));

                for (Panel p: positions){
                    p.setSize(letters.getSize());
                }

                //The positon of the letters Plane
                int letterplanex = lettersPanel.getLocation().x;
                int letterplaney = lettersPanel.getLocation().y;

                //Place every letter at a random offset inside its placeholder.
                Random r = new Random(System.nanoTime());
                for(int i = 0; i < allLetters.length(); i++) {

                    //The bounds of the placholder
                    Rectangle bounds = placeHolders[i].getBounds();

                    // This is the placeholder's spare room around the letter. A 120-wide
                    // placeholder and a 77-wide letter allow offsets 0 to 42; with no spare room
                    // the bound becomes 1 and the offset 0.
                    int a = bounds.width - width;
                    int b = bounds.height - height;

                    //nextInt needs a positive bound
                    if(a <= 0) a = 1;
                    if(b <= 0) b = 1;

                    // New offsets are drawn on every resize, so letters shift inside their
                    // placeholders each time.
                    a = r.nextInt(a);
                    b = r.nextInt(b);

                    //Place the elements at a random position
                    letterPositions[i] = new Point(letterplanex + bounds.x + a, letterplaney + bounds.y + b);
                }

                //Store the location on the plane
                int letterplane_x = answersArea.getLocation().x;
                int letterplane_y = answersArea.getLocation().y;

                //The absolute position of the user's panel
                int usersPanel_x_abs = letterplane_x + deltaPanel.getBounds().x;
                // Centres the row vertically in usersPanel: a 100-high panel and 40-high letters
                // give an offset of 30.
                int usersPanel_y_abs = letterplane_y + (usersPanel.getHeight() - height) / 2;

                //Lay out the answer slots in one row
                for(int i = allLetters.length(); i < allLetters.length() + rightAnswer.length(); i++) {
                    // Slot k starts k * (width + 3) from the left, e.g. at 0, 80 and 160 for
                    // 77-wide letters.
                    letterPositions[i] = new Point(usersPanel_x_abs + (i - allLettersLength) * (width + distance), usersPanel_y_abs);

                    placeHolders[i].setLocation(letterPositions[i]);
                    placeHolders[i].setSize(width, height);
                }

                // Letters jump to their referenced point without animation.
                for (int i = 0; i < allLetters.length(); i++) {
                    //Change the location of the letters
                    letter[i].setLocation(letterPositions[letter[i].refersTo]);
                }

                for (int i = 0; i < rightAnswer.length(); i++) {

                    positions[i].setVisible(false);
                }
            }
        });

        //Finally add the last panel to this layer
        wrapLayer.add(pane, "0,0");

        //Should update any changes at all
        wrapLayer.invalidate();

        return wrapLayer;
    }

    /* ================================================================
     * Functions
     * ============================================================= */

    /**
     * Called if a letter or a placeholder is clicked.
     * @param element the clicked letter or placeholder
     * @param from the element selected earlier, or null
     * @return the element that is selected afterwards
     */
    private Element OnLetterTileClicked(Element element, Element from) {
        //Ignore clicks unless the exercise is in its initial state
        if(status != STAT_NULL)
            return from;

        //If no element was selected earlier, then mark this element as selected
        if(from == null) {
            //If this element was done right, it should not be selected by clicking
            if(element instanceof NumbLetter && element.getBackground() != smartGreen) {
                //If there was no element selected and this is a letter, then mark this element as selected.
                from = element;

                //The background indicates that from was selected
                element.setBackground(Color.gray);
            } else {
                //Nothing to select
                return from;
            }
        } else if(from instanceof Letter && element instanceof NumbLetter) {
            //Set the background of both letters to white again
            from.setBackground(Color.white);
            element.setBackground(Color.white);

            //Swap both letters.
            changeLetterWithLetter((NumbLetter) from, (NumbLetter) element);

            // Clearing the selection makes the next click start a new one.
            from = null;
        } else if(from instanceof NumbLetter) {
            //Move the selected letter to the clicked placeholder, if it is empty

            //Determine the index of the clicked placeholder
            int index = 0, refersTo;
            // element is not a letter in this branch, so it is one of the placeholders and the
            // search finds its index.
            for(index = 0; index < placeHolders.length; index++) {
                if(placeHolders[index] == element)
                    break;
            }

            //Store the reference to the old index
            refersTo = ((NumbLetter) from).refersTo;

            //Don't change, if any other letter is the target
            for(NumbLetter aLetter: letter) {
                // A placeholder holds one letter at most. If it is taken the click is ignored and
                // the letter stays selected.
                if(aLetter.refersTo == index)
                    return from;
            }

            //Reset the selection background
            from.setBackground(Color.white);
            changeLetterWithPlaceholder((NumbLetter) from, refersTo, index);

            from = null;
        } else if(element instanceof NumbLetter) {
            //Move the clicked letter to the selected placeholder, if it is empty

            //Determine the index of the selected placeholder
            int index = 0, refersTo;
            for(index = 0; index < placeHolders.length; index++) {
                if(placeHolders[index] == from)
                    break;
            }

            //Store the reference to the old index
            refersTo = ((NumbLetter) element).refersTo;

            //Don't change, if any other letter is the target
            for(NumbLetter aLetter: letter) {
                if(aLetter.refersTo == index)
                    return from;
            }

            //By default, the letters background is white
            element.setBackground(Color.white);
            changeLetterWithPlaceholder((NumbLetter) element, refersTo, index);

            from = null;
        }

        return from;
    }

    /**
     * Only letters in answer slots are checked; a letter in slot k is right when it equals
     * rightAnswer.charAt(k).
     */
    private void OnAcceptButtonClicked() {
        //Ignore clicks in status 2
        if(status == STAT_SUCCESS)
            return;

        //All elements match?
        boolean allOK = true, partlyOK = false;

        //The number of empty positions what must be filled
        int emptyPositions = rightAnswer.length();
        // Decreases once for each letter newly matched in this check. Letters already green from
        // an earlier check count as filled but are not counted again, e.g. a 4-letter answer with
        // one earlier green letter and one new match gives 3.
        wrongCharactersCount = rightAnswer.length();

        //Check all elements
        for(int i = 0; i < allLettersLength; i++) {
            //This letter isn't in the answer
            if(letter[i].refersTo < allLettersLength)
                continue;

            //An additional position was filled with a letter.
            --emptyPositions;

            //Don't count the same character twice
            if(letter[i].getBackground() == smartGreen) continue;

            //If the index of a letter points to a placeholder, then this placeholder
            //should contain the right character of the right answer.
            if(letter[i].getLetter() != rightAnswer.charAt(letter[i].refersTo - allLettersLength)) {
                // Success needs no mismatch and no empty slot. Otherwise any new match gives the
                // flat event, and no new match gives the fail event.
                allOK = false;
            } else {
                partlyOK = true;
                --wrongCharactersCount;
                // Green marks the letter as already counted for later checks.
                letter[i].setBackground(smartGreen);
            }
        }

        //Finished or not finished?
        if(allOK && emptyPositions == 0)
            fireSuccessEvent();
        else if(partlyOK)
            fireFlatEvent();
        else
            fireFailEvent();
    }
    
    /**
     * Only indices 1 and 2 get answer-specific sounds. Index 0 and the fallback use the base
     * class, and other indices play nothing.
     */
    @Override
    public void enqueueAudioFeedback(int index) {
        //Don't enqueue anything, if feedback is turned off
        if(!playAudioFeedback)
            return;

        //Remove any sound listeners, because we don't know whether we are still listening and what state this had.
        playerqueue.removeSoundListeners();

		if (index == 0) {
			super.enqueueAudioFeedback(index);
            return;
        } else if(index != 1 && index != 2) {
            //Other indices produce no feedback
            return;
        }
        // Before the first check the count is -1, and with no new match it equals the answer
        // length. Both cases fall through to the base feedback.
        if(wrongCharactersCount == 1 && !isFinishScreen())
        {
            //exactly one character is still missing
            playerqueue.enqueueSound(audioMissingCharacter);
        }
        else if(wrongCharactersCount >= 1 && wrongCharactersCount < rightAnswer.length() && !isFinishScreen())
        {
            //if the user has placed any correct letter into the answer a different audio feedback is played
            playerqueue.enqueueSound(audioMissingCharacters);
            // The next missing-characters sound is picked now, so a different random one may play
            // next time.
            audioMissingCharacters = new Sound(audioMissingPathes[randomMissing.nextInt(audioMissingPathes.length)]);
        }
        else
            super.enqueueAudioFeedback(index);

    }

    /* ================================================================
     * Animation classes
     * ============================================================= */

    /**
     * Swaps the positions of two letters.
     */
    private void changeLetterWithLetter(NumbLetter letter1, NumbLetter letter2) {
        //Move both elements
        moveLetter(letter1, letterPositions[letter2.refersTo]);
        // Both targets are read before the indices are swapped below. Swapping first would send
        // each letter back to its own place.
        moveLetter(letter2, letterPositions[letter1.refersTo]);

        //Track the index of the placeholder in letter1 and swap it
        int index = letter2.refersTo;
        letter2.refersTo = letter1.refersTo;
        letter1.refersTo = index;
    }

    /**
     * Animates a letter to the given position.
     * @param element the letter to move
     * @param target the target location
     */
    private void moveLetter(final NumbLetter element, Point target) {
        //Create the movement animation
        final Animator animator = new Animator(element);
        animator.addAnimation(new MovementAnimation(element.getLocation(), target, 3));

        //Add animation listener
        animator.addAnimationListener (new AnimationAdapter() {
            @Override
            public void OnAnimationFinished() {
                //The animation is done and should be removed from the list
                synchronized (animators) {
                    // The list is only touched under its own lock: on add, on finish and on abort.
                    animators.remove(animator);
                }
            }
        });

        //Start the animation and keep track of it
        animator.startAnimation();
        synchronized (animators) {
            animators.add(animator);
        }
    }

    /**
     * The index is updated before the animation starts, so clicks and checks already see the new
     * place during the move.
     */
    private void changeLetterWithPlaceholder(NumbLetter letter, int oposition, int position) {
        //Letter has been moved
        letter.refersTo = position;
        moveLetter(letter, letterPositions[position]);
    }

    /* ================================================================
     * Optimizations
     * ============================================================= */
    /**
     * Stops and discards all running animations.
     */
    private void abortAnimation() {
        synchronized (animators) {
            // Every animator is stopped and the list emptied while the lock is held.
            for(int i = 0; i < animators.size(); i++)
                 animators.get(i).stopAnimation();

            animators.clear();
        }
    }

    @Override
    public void showSolution() {
        //End any currently ongoing animation in order to prevent any weird behaviour
        abortAnimation();

        //After showing the solution, the answer may not be accepted by the student
        acceptButton.setVisible(false);

        //Place the letters of the right answer into the answer slots
        for(int i = 0; i < rightAnswer.length(); i++) {
            // This relies on the first letters spelling the answer in order. They are placed
            // without animation.
            letter[i].setLocation(letterPositions[i + allLettersLength]);

            letter[i].setBackground(Color.white);
            letter[i].refersTo = i + allLettersLength;
        }
    }

    @Override
    protected void childReset() {
        //End any animation that is currently running.
        abortAnimation();

        //Create an array of all elements that are assigned to a container
        boolean [] positions = new boolean [placeHolders.length];
        // Marks every placeholder index that already holds a letter.
        for(int i = 0; i < letter.length; i++)
            positions[letter[i].refersTo] = true;

        //Move every wrongly placed answer letter back
        for(int i = 0; i < allLettersLength; i++) {
            // Correct letters in answer slots stay; only wrong ones go back to the letter area.
            if(letter[i].refersTo >= allLettersLength) {
                //This letter sits in an answer slot; check whether it matches
                if(letter[i].getLetter() != rightAnswer.charAt(letter[i].refersTo - allLettersLength)) {                    
                    //Search the next free position of a letter on the plane
                    int index = 0;
                    // There are as many letter-area placeholders as letters, so a letter in an
                    // answer slot leaves at least one of them free and the search stops inside the
                    // letter area. The bound also keeps index inside the array.
                    while(positions[index] && index < positions.length - 1)
                        index++;

                    //Put the letter on the free position.
                    letter[i].setLocation(letterPositions[index]);
                    letter[i].refersTo = index;

                    //The position is now occupied and should not be used by other elements
                    positions[index] = true;
                }
            }
        }
    }

    @Override
    public void enqueueChildSounds() {
        // The same answer sound serves as the exercise sound and the right-answer sound.
        playerqueue.enqueueSound(sound.getSound());
    }

    @Override
    protected void SoundsFinished() {
    }

    @Override
    protected void enqueueRightAnswerSound() {
        playerqueue.enqueueSound(sound.getSound());
    }

    @Override
    protected void SoundsStarted() {
    }

    @Override
    protected void updateBorderStatus() {
    }

    /* ================================================================
     * Helper classes
     * ============================================================= */
    /**
     * A letter that can be moved around
     *
     */
    private class NumbLetter extends Letter {
        public NumbLetter(char chr) {
            super(chr);

            //Use the same raised bevel border for normal and hover state
            setNormalBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            // Hover uses the same border, so hovering does not change the look.
            setHoverBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        }

        //The index of the placeholder the letter belongs to
        public int refersTo;
    }

    /**
     * Panel without a layout manager; the letters are positioned manually.
     */
    private class MovementPane extends Panel {
        public MovementPane() {
            // The cast selects the Panel constructor that takes a layout manager. A null layout
            // leaves placement to the setLocation calls.
            super((LayoutManager)null);
        }
    }
}
