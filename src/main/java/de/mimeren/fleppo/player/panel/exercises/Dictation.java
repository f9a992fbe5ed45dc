package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.materials.MaterialHandler;
import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.GlobalResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.InputBox;
import de.mimeren.fleppo.player.panel.elements.InputBox2;
import de.mimeren.fleppo.player.panel.elements.SimpleList;
import de.mimeren.fleppo.player.panel.elements.SoundButton;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.NotImplementedException;
import de.mimeren.tools.gui.layouts.CenteredGridLayout;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.ogg.Sound;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

import javax.swing.BoxLayout;

import info.clearthought.layout.TableLayout;

/**
 * Dictation exercise: the answer sound is played, the user types what was heard, and the input is
 * checked against the "answer" strings as success, flat (partly right) or fail.
 */
public class Dictation extends BaseExercise
{

    private java.io.File[] audioFlatPathes;	// alternate files pathes
    /**
     * Seeded with the current time, so each run picks flat sounds in a different order.
     */
    private Random audioFlatRandom = new Random(
            java.lang.System.nanoTime());


    // help types:
    private static final int HELP_TEXT = 1;
    private static final int HELP_SOUND = 2;
    /**
     * HELP_BOTH holds both bits, so the mask tests for text and sound both pass for it.
     */
    private static final int HELP_BOTH = 3;
    int helpType = HELP_BOTH;

    private FindingSubtopics.TextPane textHelp;

    // the elements:
    private InputBox userInput;
    private InputBox2 userInput2;
    private Sound answerSound;
    private Button acceptButton;

    // the container for the help elements:
    private LayoutContainer splitHelp;

    // the number of mistakes which the user did:
    private int mistakes = Integer.MAX_VALUE;

    private boolean ignoreCase = false;

    // the number of possible answers:
    private int possibleAnswersCount = 0;

    private static final GlobalResources globalResources;
    private static final ElementResources elementResources;
    private static final FontSizeScaler fssText;



    static {
        // Static, so these font settings are shared by every instance; fssText sizes the title and
        // list built in showText.
        Map properties = new HashMap();
        properties.put("screenWidthMin", "800");
        properties.put("screenWidthDef", "1280");
        properties.put("fontSizeMin", "16");
        properties.put("fontSizeDef", "21");
        properties.put("fontSizeMax", "25");
        globalResources = new GlobalResources(properties);
        elementResources = new ElementResources(globalResources);
        fssText = new FontSizeScaler(elementResources);
        fssText.setType(8);
    }

    @Override
    protected LayoutContainer createChildPanel()
    {

        LayoutContainer shell = new LayoutContainer();

        // read some resource values and create or load the needed elements
        int audioFlatCount = resources.getCount("audioFlat");

        String helpTypeString = resources.getString("helpType");

        answerSound = resources.getSound("answer.sound");
        acceptButton = new Button(new ElementResources(resources, "acceptButton"));
        Button cmdInfo = new Button(new ElementResources(resources, "infoButton"));

        Sound sndInfo = resources.getSound("pic.descriptionsound");
        String txtInfo = resources.getString("pic.descriptiontext");
        String[] txtAnswers = resources.getStringArray("answer");
        String ignoreCaseString = resources.getString("ignoreCase");


        acceptButton.setToolTipText("Antwort überprüfen");

        // determine the target text:
        int maxLen = 0;
        for (String s : txtAnswers) {
            //scan for length.
            maxLen = Math.max(maxLen, s.length());
            //the longest text.
            if (s.length() == maxLen) {
                // Equal lengths do not stop the update, so the last of the longest answers wins,
                // e.g. {"ab","cd","e"} gives "cd".
                rightAnswer = s;
            }
        }
        possibleAnswersCount = txtAnswers.length;

        // ignore case or not:
        if (ignoreCaseString != null && !ignoreCaseString.isEmpty()) {
            // Only "true", in any case, enables case-insensitive checks; null or empty leaves the
            // default false.
            ignoreCase = ignoreCaseString.equalsIgnoreCase("true");
        }

        // init pathes:
        audioFlatPathes = new java.io.File[audioFlatCount];
        // At least one audioFlat entry is needed, because the random pick below calls nextInt with
        // the array length, which throws IllegalArgumentException for zero.
        for (int i = 0; i < audioFlatPathes.length; i++) {
            audioFlatPathes[i] = MaterialHandler.getInstance().find(resources.getString("audioFlat[" + i + "]"));
        }

        //choose a random flat sound:
        audioFlat = new Sound(audioFlatPathes[audioFlatRandom.nextInt(audioFlatPathes.length)]);

        // get the help-type:
        if (helpTypeString == null) {
            // A missing key gives both kinds of help.
            helpTypeString = "both";
            Logger.getLogger(Dictation.class.getName()).info("Key 'helpType' is not defined!");
        }

        if (helpTypeString.equals("both")) {
            helpType = HELP_BOTH;
        } else if (helpTypeString.equals("text")) {
            helpType = HELP_TEXT;
        } else {
            // Any value other than "both" or "text" falls back to sound-only help.
            helpType = HELP_SOUND;
        }


        // the layout of shell: 3 columns and 8 rows
        double[] colSize = {0.2, TableLayout.FILL, 0.2};
        // Values below 1 are fractions of the height and values of 1 or more are pixels: four
        // fractional rows summing to 1.0, each followed by a 10-pixel gap.
        double[] rowSize = {0.35, 10, 0.2, 10, 0.2, 10, 0.25, 10};
        shell.setLayout(new TableLayout(new double[][]{colSize, rowSize}));


        // initializing speaker for the answer words (always) and smiley for the help sound (if available)
        SoundButton cmdSpeaker = new SoundButton(answerSound, SoundButton.AnimationType.SPEAKER);
        SoundButton cmdSmiley = null;
        // The smiley is shown only if there is a description sound and the sound bit is set.
        if (resources.hasProperty("pic.descriptionsound")) {
            // we have to init smiley only if we have a help sound and sound help is enabled
            if ((helpType & HELP_SOUND) == HELP_SOUND) {
                cmdSmiley = new SoundButton(sndInfo, SoundButton.AnimationType.SMILEY);
            }
        }


        // show the help text while the mouse is over the info button

        cmdInfo.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                // textHelp stays null when text help is off, while the listener is always
                // attached.
                if (textHelp != null) {
                    textHelp.setVisible(true);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (textHelp != null) {
                    textHelp.setVisible(false);
                }
            }
        });

        // add some event listener to the accept-button


        acceptButton.addElementListener(new de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter() {

            @Override
            public void elementClicked(Element e) {
                OnAcceptButtonClicked();

            }
        });

        // determine which widget to create
        if (txtAnswers == null || txtAnswers.length == 0) {
            // nothing is here, we create InputBox:

            userInput = new InputBox();
            userInput.setHiddenText(rightAnswer);
            userInput.setIgnoreCase(ignoreCase);
            // caps the text font size at 40:
            userInput.addPropertyListener(new InputBox.NewMaximumFontSizeEventAdapter() {

                @Override
                public void OnNewMaximumFontSize(InputBox.NewMaximumFontSizeEvent event) {
                    event.getSource().setTextFont(event.getSource().getTextFont().deriveFont(Math.min(40f, event.getSource().getMaximumFontSize())));
                    event.getSource().invalidate();
                    event.getSource().repaint();
                    // The exercise is revalidated too, so its layout picks up the capped font
                    // size.
                    revalidate();
                }
            });
        } else {
            // several possible answers, we create InputBox2:
            userInput2 = new InputBox2();
            userInput2.setHiddenText(txtAnswers);
            userInput2.setIgnoreCase(ignoreCase);
            userInput2.addPropertyListener(new InputBox2.PropertyEventAdapter() {

                @Override
                public void OnNewMaximumFontSize(InputBox2.PropertyEvent event) {
                    event.getSender().setTextFont(event.getSender().getTextFont().deriveFont(Math.min(40f, event.getSender().getMaximumFontSize())));
                    event.getSender().invalidate();
                    event.getSender().repaint();
                    revalidate();
                }
            });

        }



        // create the inputbox and button - container:
        LayoutContainer shellAnswer = new LayoutContainer();
        shellAnswer.setLayout(FleppoLayout.HorizontalSpacer(0.2));
        // Exactly one of the two input boxes exists, depending on the answer list.
        if (userInput != null) {
            shellAnswer.add(userInput, "1,0");
        } else {
            shellAnswer.add(userInput2, "1,0");
        }

        // button:
        shellAnswer.add(acceptButton, "2,0");

        // the container for help:
        splitHelp = new LayoutContainer();
        splitHelp.setLayout(FleppoLayout.splitHorizantally(2));

        // add smiley to help:
        if (cmdSmiley != null) {
            splitHelp.add(cmdSmiley, "0,0");
        }


        // Text help needs both the description text and the text bit.
        if (resources.hasProperty("pic.descriptiontext")) {
            // we have to do something only if we have help-text and text help is enabled

            if ((helpType & HELP_TEXT) == HELP_TEXT) {
                // add the information button to the container
                splitHelp.add(cmdInfo, "1,0");

                // create the info-text-container
                textHelp = new FindingSubtopics.TextPane(txtInfo);
                textHelp.setVisible(false);
                // Row 6 holds the help text, hidden until the mouse is over the info button.
                shell.add(textHelp, "1,6");
            }
        }

        // add the speaker:
        LayoutContainer cont = new LayoutContainer(new CenteredGridLayout(1, 1));
        cont.add(cmdSpeaker);
        shell.add(cont, "1,0");

        // add the inputbox:
        shell.add(shellAnswer, "1,2");

        // add the help panel
        if (userInput2 == null) {
            shell.add(splitHelp, "1,4");
        } else {
            // it has to be placed in center, with the same horizontal spacing as the input row
            Panel panel = new Panel();

            // Same 0.2 spacing as the input row, so the help lines up under the input box.
            panel.setLayout(FleppoLayout.HorizontalSpacer(0.2));
            panel.add(splitHelp, "1,0");
            shell.add(panel, "1,4");

            // set the background of splitHelp transparent
            splitHelp.setBackground(COLOR_TRANSPARENT);
            splitHelp.setOpaque(false);

        }




        // return the shell layout:
        return shell;
    }

    private void OnAcceptButtonClicked() {

        // something happens only while status is 0
        if (status != STAT_NULL) {
            return;
        }

        // determine whether there is no solution yet or the user input was faulty:
        if (userInput != null) {
            if (isLastTry()) {
                userInput.setColors(InputBox.COLOR_MATCH,
                        InputBox.COLOR_DISMATCH,
                        InputBox.COLOR_DISMATCH,
                        InputBox.COLOR_MATCH,
                        InputBox.COLOR_NORMAL);
            }

            mistakes = userInput.validation();


            // if it is the last try:
            if (isLastTry()) {
                // -2 counts as correct:
                if (mistakes == -2) {
                    // Only on the last try is -2 turned into success; on earlier tries -2 stays
                    // below the answer length and gives a flat event.
                    mistakes = 0;
                }

                // any mistake counts as a complete failure:
                if (mistakes != 0) {
                    // Forcing the count to the answer length sends any remaining mistake to the
                    // fail branch below, e.g. a 5-letter answer with 1 mistake becomes 5, so no
                    // flat result is possible on the last try.
                    mistakes = rightAnswer.length();
                }
            }

            // decide the result by the number of mistakes:
            if (mistakes == 0) {
                fireSuccessEvent();
            } else if (mistakes < rightAnswer.length()) {
                fireFlatEvent();
            } else {
                fireFailEvent();
            }
        } else {

            if (isLastTry()) {
                userInput2.setColors(InputBox.COLOR_MATCH,
                        InputBox.COLOR_DISMATCH,
                        InputBox.COLOR_DISMATCH,
                        InputBox.COLOR_DISMATCH,
                        InputBox.COLOR_NORMAL);
            }

            // check for almost right results only if it is not the last try:
            boolean checkForAlmostRightResult = !isLastTry();

            // do the validation the user input:
            switch (userInput2.validation(checkForAlmostRightResult)) {

                // On the last try this case falls through into Mismatch, so a partial answer fails
                // there without showing closest matches.
                case PartialMatch:
                    // in 'learning state' show the result and the closest match...
                    if (!isLastTry()) {
                        fireFlatEvent();
                        userInput2.showClosestMatches(1);
                        break;
                    }
                    // in the 'exam state' there is no difference between
                    // partially correct answer and wrong answer...
                    // so do not break!
                case Mismatch:
                    // as if the user knew nothing!

                    if (!isLastTry()) {
                        userInput2.showClosestMatches(1);
                    }
                    fireFailEvent();
                    break;
                // Wrong capitals count as success whatever ignoreCase is set to.
                case MatchButCapitals:
                case Match:
                    // as if the user answered correctly...
                    fireSuccessEvent();
                    break;
                case MatchButPositions:
                    // usually, it is about the case that the order of the inserted words is wrong:
                    if (!isLastTry()) {
                        fireFlatEvent();
                        userInput2.showClosestMatches(1);
                        break;
                    }

                    // in the 'exam state' there is no difference between
                    // partially correct answer and wrong answer...
                    if (!isLastTry()) {
                        userInput2.showClosestMatches(1);
                    }
                    // On the last try a wrong word order counts as failure.
                    fireFailEvent();
                    break;
                default:
                    // Any other validation result throws.
                    throw new NotImplementedException();

            }
        }
    }

    // replaces the help elements by a title and the given matches,
    // skipping the first 'offset' matches:
    private void showText(String title, List<String> matches, int offset) {

        // nothing to show if no match is left after the offset:
        int count = matches.size() - offset;
        if (count <= 0) {
            return;
        }

        // remove the previous help elements:
        splitHelp.removeAll();
        // The help container switches to a vertical box, so the elements below stack from the top.
        splitHelp.setLayout(new javax.swing.BoxLayout(splitHelp, BoxLayout.Y_AXIS));

        final SingleLineText text = new SingleLineText(fssText);
        text.setText(title);
        text.setMinimumSize(new java.awt.Dimension(0, 60));
        // A wide preferred and maximum width lets the box layout stretch the title across the
        // container, at a fixed height of 60.
        text.setPreferredSize(new java.awt.Dimension(2000, 60));
        text.setMaximumSize(new java.awt.Dimension(2000, 60));
        text.setBackground(java.awt.Color.white);
        text.setMargin(textMargin);

        SimpleList list = new SimpleList();

        for (String line : matches) {
            // The post-decrement skips exactly the first 'offset' matches.
            if (offset-- > 0) {
                continue;
            }
            list.addLine(line);
        }

        list.setGlue(false);
        list.setBackground(java.awt.Color.white);
        list.setMargin(new InsetsD(0.0, 20, 0.0));

        text.setAlignmentX(0);
        list.setAlignmentX(0);


        // Text-size has to be only taken from text, nothing else...:
        list.setFontSizeScaler(new FontSizeScaler() {

            public Font getSizedFont() {
                return FontSizeScaler.getFleppoFont().deriveFont(text.getFontSize());
            }
        });

        list.setFontSizeScaler(fssText);

        // add space, text, list, space:
        splitHelp.add(new Panel() {

            {
                // An 8-pixel white spacer above the title.
                java.awt.Dimension min = new java.awt.Dimension(0, 8);
                java.awt.Dimension pre = new java.awt.Dimension(0, 8);
                java.awt.Dimension max = new java.awt.Dimension(32767, 8);





                setMinimumSize(min);
                setPreferredSize(pre);
                setMaximumSize(max);
                setBackground(java.awt.Color.white);
                setOpaque(true);

            }
        });
        splitHelp.add(text);
        splitHelp.add(list);
        splitHelp.add(new Panel() {

            {
                java.awt.Dimension min = new java.awt.Dimension(0, 8);
                java.awt.Dimension pre = new java.awt.Dimension(0, 8);
                java.awt.Dimension max = new java.awt.Dimension(32767, 8);





                setMinimumSize(min);
                setPreferredSize(pre);
                setMaximumSize(max);
                setBackground(java.awt.Color.white);
                setOpaque(true);

            }
        });





        // add "filling" glue
        java.awt.Component vertGlue = javax.swing.Box.createVerticalGlue();
        // The large preferred size lets the glue take the remaining height and keeps the help
        // content at the top.
        vertGlue.setPreferredSize(new java.awt.Dimension(2000, 1000));
        splitHelp.add(vertGlue);

    }

    @Override
    public void showSolution() {

        if (userInput != null) {

            // if userInput is nonequal null ...

            userInput.reveal();
            userInput.blockInput(true);
        } else {

            // disable the editing ...
            userInput2.allowEditing(false);

            // if the user solved less then 50% the test ...
            // else then one of the "closest matches" does the job...
            if (userInput2.getRightAmount() < 50) {
                userInput2.setColors(InputBox2.COLOR_DISMATCH,
                        InputBox2.COLOR_DISMATCH,
                        InputBox2.COLOR_DISMATCH,
                        InputBox2.COLOR_DISMATCH,
                        InputBox2.COLOR_DISMATCH);
                userInput2.validation(false);
                showText("Mögliche Schreibweisen wären:", userInput2.getClosestMatches(3), 0);
            } else {
                userInput2.setColors(InputBox2.COLOR_MATCH,
                        InputBox2.COLOR_MATCH,
                        InputBox2.COLOR_MATCH,
                        InputBox2.COLOR_MATCH,
                        InputBox2.COLOR_MATCH);
                List<String> userMatches = userInput2.getClosestMatches(1);
                // At least one closest match is expected here; get(0) on an empty list throws.
                userInput2.setUserText(userMatches.get(0), true);

                // show the other spellings if there are more possible answers:
                if (possibleAnswersCount > 1) {
                    // The first match is already in the input box, so the list skips it.
                    showText("Weitere mögliche Schreibweisen wären:", userInput2.getClosestMatches(3), 1);
                }

            }
        }

        // hide the button...
        acceptButton.setVisible(false);
    }

    /**
     * enqueueAudioFeadback ist overwritten, because: using alternative pathes...
     * @param solved the result of the attempt; 2 plays a random flat sound
     */
    @Override
    public void enqueueAudioFeedback(int solved) {
        // first remove all sound listeners, that might still be in the list:
        playerqueue.removeSoundListeners();

        // check, if we play audio-feadback at all...
        if (!playAudioFeedback) {
            return;
        }

        // play the current flat sound:
        if (solved == 2) {
            playerqueue.enqueueSound(audioFlat);

            // create new instance for next use:
            audioFlat = new Sound(audioFlatPathes[audioFlatRandom.nextInt(audioFlatPathes.length)]);

            // the user has more than one attempt to solve the exercise, insert a try again :)
            if (attempts_made < attempts_max) {
                playerqueue.enqueueSound(audioTryAgain);
                audioTryAgain = new Sound(audioTryAgainPathes[randomTryAgain.nextInt(audioTryAgainPathes.length)]);
            }


        } else {
            // All other results use the base feedback.
            super.enqueueAudioFeedback(solved);
        }

    }

    // adds the answer sound to the outgoing soundlist:
    @Override
    public void enqueueChildSounds() {
        // The answer sound is part of the exercise's own sounds.
        playerqueue.enqueueSound(answerSound);
    }




    // plays the given right answer:
    @Override
    protected void enqueueRightAnswerSound() {
        playerqueue.enqueueSound(answerSound);
    }

    @Override
    protected void SoundsStarted() {

        // request focus:
        if (userInput != null) {
            // Focus goes to whichever input box was created.
            userInput.requestFocus();
        } else {
            userInput2.requestFocus();
        }
    }

    @Override
    protected void updateBorderStatus() {
        // nothing to do
    }

    @Override
    protected void childReset() {
        // no reaction!
    }

    @Override
    protected void SoundsFinished() {
        //nothing to do
    }
}
