/*
 * A dictation exercise: it plays an answer sound, the learner types the word into an input box,
 * and the accept button grades the typed text. createChildPanel reads every setting from
 * resources, builds the layout and creates exactly one input box: InputBox2 holding all answers
 * when the answer array is non-empty, otherwise InputBox holding rightAnswer.
 * OnAcceptButtonClicked and showSolution then branch on whichever of userInput or userInput2 is
 * non-null, so createChildPanel must run before either of them. enqueueAudioFeedback plays a
 * randomly chosen "flat" sound for outcome 2 and leaves the other outcomes to the base class.
 */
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
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.NotImplementedException;
import de.mimeren.tools.gui.layouts.CenteredGridLayout;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.ogg.Sound;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;

import info.clearthought.layout.TableLayout;

public class DictationOfNeologism extends BaseExercise {

  /**
   * Filled in createChildPanel from the "audioFlat[i]" keys, and used again after each flat
   * outcome to pick the next random flat sound.
   */
  private File[] audioFlatPathes;
  private Random audioFlatRandom = new Random(System.nanoTime());
  
  /**
   * Bit flags: HELP_BOTH is 3, so masking helpType with HELP_TEXT or HELP_SOUND tests each kind of
   * help on its own.
   */
  private static final int HELP_TEXT = 1;
  private static final int HELP_SOUND = 2;
  private static final int HELP_BOTH = HELP_TEXT | HELP_SOUND;
  int helpType = HELP_BOTH;
  private FindingSubtopics.TextPane textHelp;
  private InputBox userInput;
  private InputBox2 userInput2;
  private Sound answerSound;
  private Button acceptButton;
  private LayoutContainer splitHelp;
  /**
   * Holds Integer.MAX_VALUE until the first graded attempt on the single-answer path.
   */
  private int mistakes = Integer.MAX_VALUE;
  private boolean ignoreCase = false;
  /**
   * Read in showSolution: further spellings are listed only when more than one answer exists.
   */
  private int possibleAnswersCount = 0;
  
  private static final GlobalResources gr;
  private static final ElementResources er;
  private static final FontSizeScaler fssText;

  static {
        // Fixed screen-width and font-size settings that build the static font scaler used for the
        // title and list in showText.
        Map<String, String> map = new HashMap<>();
         map.put("screenWidthMin", "800");
         map.put("screenWidthDef", "1280");
         map.put("fontSizeMin", "16");
         map.put("fontSizeDef", "21");
         map.put("fontSizeMax", "25");
         gr = new GlobalResources(map);
         er = new ElementResources(gr);
         fssText = new FontSizeScaler(er);
         fssText.setType(8);
    }
    
  @Override
  protected LayoutContainer createChildPanel() {
    LayoutContainer panel = new LayoutContainer();
    // Sizes audioFlatPathes, so at least one "audioFlat" entry is needed: with zero entries,
    // nextInt(0) on the array length throws.
    int length = resources.getCount("audioFlat");

    String helpTypeS = resources.getString("helpType");

    answerSound = resources.getSound("answer.sound");

    acceptButton = new Button(new ElementResources(resources, "acceptButton"));
    Button infoButton = new Button(new ElementResources(resources, "infoButton"));

    Sound infoSound = resources.getSound("pic.descriptionsound");
    String infoText = resources.getString("pic.descriptiontext");

    String[] possibleAnswers = resources.getStringArray("answer");

    String ignoreCaseString = resources.getString("ignoreCase");
    acceptButton.setToolTipText("Antwort überprüfen");

    // Picks the longest answer as rightAnswer, and on a tie the later one wins because the
    // equality check runs after max is updated. For {"ab","cd","e"}, "ab" sets max to 2, "cd" also
    // has length 2 and replaces it, and "e" is skipped, so rightAnswer is "cd".
    int max = 0;
    for (String s : possibleAnswers) {
        max = Math.max(max, s.length());
        if (s.length() == max) {
            rightAnswer = s;
        }
    }
    possibleAnswersCount = possibleAnswers.length;

    // Only a value of "true", in any case, turns case-insensitive matching on; a missing or empty
    // key keeps it off.
    if (ignoreCaseString != null && !ignoreCaseString.isEmpty()) {
      ignoreCase = ignoreCaseString.equalsIgnoreCase("true");
    }

    audioFlatPathes = new File[length];
    for (int i = 0; i < audioFlatPathes.length; i++) {
      String f = resources.getString("audioFlat[" + i + "]");
      audioFlatPathes[i] = MaterialHandler.getInstance().find(f);
    }
    audioFlat = new Sound(audioFlatPathes[audioFlatRandom.nextInt(audioFlatPathes.length)]);


    // A missing key falls back to both kinds of help and is logged; any value other than "both" or
    // "text" gives sound-only help.
    if (helpTypeS == null) {
        helpTypeS = "both";
        Logger.getLogger(DictationOfNeologism.class.getName()).info("Key 'helpType' is not defined!");
    }
    if (helpTypeS.equals("both")) {
        helpType = HELP_BOTH;
    } else if (helpTypeS.equals("text")) {
        helpType = HELP_TEXT;
    } else {
        helpType = HELP_SOUND;
    }

    // Per TableLayout's rules, values below 1 are shares of the space and values of 1 or more are
    // pixels; rows 1, 3, 5 and 7 are 10 px gaps between the content rows, row 6 holds the help text.
    final double cols[] = {0.20, TableLayout.FILL, 0.20};
    final double rows[] = {0.3, 10, 0.2, 10, 0.25, 10, 0.25, 10};
    panel.setLayout(new TableLayout(new double[][]{cols,rows}));

    SoundButton autoSound = new SoundButton(answerSound, SoundButton.AnimationType.SPEAKER);
    SoundButton infoSoundButton = null;
    
    // The sound help button exists only when its resource is present and the sound bit is set, so
    // it may stay null.
    if (resources.hasProperty("pic.descriptionsound") && (helpType & HELP_SOUND) == HELP_SOUND) {
        infoSoundButton = new SoundButton(infoSound, SoundButton.AnimationType.SMILEY);
    }
    
    // Hovering the info button shows the text help. The null checks are needed because textHelp is
    // created only when text help is enabled.
    infoButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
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




    acceptButton.addElementListener(new ElementAdapter() {
      @Override
      public void elementClicked(Element element) {
        OnAcceptButtonClicked();
      }
    });




    // Several answers go to InputBox2, which judges the input against all of them. An empty array
    // falls back to the single-answer InputBox.
    if (possibleAnswers != null && possibleAnswers.length != 0) {
      userInput2 = new InputBox2();
      userInput2.setHiddenText(possibleAnswers);

      userInput2.setIgnoreCase(ignoreCase);

      userInput2.addPropertyListener(new InputBox2.PropertyEventAdapter() {
        @Override
        public void OnNewMaximumFontSize(InputBox2.PropertyEvent e) {
          // Caps the font at 40 points, then revalidates the whole exercise so the layout takes up
          // the new size.
          e.getSender().setTextFont(e.getSender().getTextFont().deriveFont(Math.min(40.0F, e.getSender().getMaximumFontSize())));
          e.getSender().invalidate();
          e.getSender().repaint();
          DictationOfNeologism.this.revalidate();
        }
      });
    } else {
      userInput = new InputBox();
      userInput.setHiddenText(rightAnswer);

      userInput.setIgnoreCase(ignoreCase);

      userInput.addPropertyListener(new InputBox.NewMaximumFontSizeEventAdapter() {
        @Override
        public void OnNewMaximumFontSize(InputBox.NewMaximumFontSizeEvent e) {
          e.getSource().setTextFont(e.getSource().getTextFont().deriveFont(Math.min(40.0F, e.getSource().getMaximumFontSize())));
          e.getSource().invalidate();
          e.getSource().repaint();
          DictationOfNeologism.this.revalidate();

    }
  });
}

    // The input box sits in column 1 and the accept button in column 2 of the spacer layout.
    LayoutContainer userInputPanel = new LayoutContainer();
    userInputPanel.setLayout(FleppoLayout.HorizontalSpacer(0.2));
     if (userInput != null) {
    userInputPanel.add(userInput, "1,0");
     } else {
           userInputPanel.add(userInput2, "1,0");
     }
    userInputPanel.add(acceptButton, "2,0");

    // Two columns: sound help in column 0 and the info button in column 1. showText later replaces
    // this content with a vertical list.
    splitHelp = new LayoutContainer();
    splitHelp.setLayout(FleppoLayout.splitHorizantally(2));

    if (infoSoundButton != null) {
       splitHelp.add(infoSoundButton, "0,0");
    }
    // The text pane goes into row 6 of the main table and stays hidden until the info button is
    // hovered.
    if (resources.hasProperty("pic.descriptiontext") && (helpType & HELP_TEXT) == HELP_TEXT) {
        splitHelp.add(infoButton, "1,0");
        textHelp = new FindingSubtopics.TextPane(infoText);
        textHelp.setVisible(false);
        panel.add(textHelp, "1,6");
    }

    LayoutContainer panel3 = new LayoutContainer(new CenteredGridLayout(1,1));
    panel3.add(autoSound);
    panel.add(panel3, "1,0");
    panel.add(userInputPanel, "1,2");
    // On the single-answer path the help row is placed directly. On the multi-answer path it is
    // wrapped in a spacer panel and made transparent.
    if (userInput2 == null) {
      panel.add(splitHelp, "1,4");
      userInput.requestFocus();
    } else{
      // wrap the help area in a horizontally spaced panel
      Panel leftPanel = new Panel();
      leftPanel.setLayout(FleppoLayout.HorizontalSpacer(0.2));
      leftPanel.add(splitHelp, "1,0");
      panel.add(leftPanel, "1,4");
      splitHelp.setBackground(BaseExercise.COLOR_TRANSPARENT);
      splitHelp.setOpaque(false);
      userInput2.requestFocus();
    }
    return panel;
  }

  /**
   * Clicks are ignored once status has left STAT_NULL. On the last try the colours are set before
   * validation, so the result is shown with the final colours. On the single-answer path,
   * validation returns a mistake count. On the last try, -2 counts as correct and any other
   * non-zero result is raised to rightAnswer.length(), which forces a fail. For "haus", one
   * mistake before the last try fires flat, and four or more fire fail.
   */
  private void OnAcceptButtonClicked() {
    if (status != STAT_NULL) {
      return;
    }
    if (userInput != null) {
      if (isLastTry()) {
        userInput.setColors(InputBox.COLOR_MATCH, InputBox.COLOR_DISMATCH, InputBox.COLOR_DISMATCH, InputBox.COLOR_MATCH, InputBox.COLOR_NORMAL);
      }

      mistakes = userInput.validation();
      if (isLastTry() && mistakes == -2) {
        mistakes = 0;
      }

      if (isLastTry() && mistakes != 0) {
        mistakes = rightAnswer.length();
      }

      if (mistakes == 0) {
        fireSuccessEvent();
      } else if (mistakes < rightAnswer.length()) {
        fireFlatEvent();
      } else {
        fireFailEvent();
      }
    } else {
      if (isLastTry()) {
        userInput2.setColors(InputBox.COLOR_MATCH, InputBox.COLOR_DISMATCH, InputBox.COLOR_DISMATCH, InputBox.COLOR_DISMATCH, InputBox.COLOR_NORMAL);
      }

      // Typo tolerance is used only before the last try; the last try needs an exact match.
      boolean useTypos = isLastTry() ? false : true;
      switch (userInput2.validation(useTypos)) {
        // A mismatch always fails; before the last try the closest answer is also shown as a hint.
        case Mismatch:
          if (!isLastTry()) userInput2.showClosestMatches(1);
          fireFailEvent();
          break;
        // A partial match is flat with a hint while tries remain, and a fail on the last try.
        case MatchButPositions:
        case PartialMatch:
          if (isLastTry()) {
            fireFailEvent();
          } else {
            fireFlatEvent();
            userInput2.showClosestMatches(1);
          }

          break;
        // A difference in capital letters alone still counts as success.
        case MatchButCapitals:
        case Match:
          fireSuccessEvent();
          break;
        default:
          throw new NotImplementedException();
      }
    }
  }

  /**
   * Rebuilds splitHelp as a vertical box holding a spacer, the title, the entries of ways from
   * startIndex on, a spacer and glue. It returns without changes when nothing remains after
   * startIndex.
   */
  private void showText(String title, List<String> ways, int startIndex) {

      if (ways.size() - startIndex <= 0) {
          return;
      }

      splitHelp.removeAll();
      splitHelp.setLayout(new BoxLayout(splitHelp, BoxLayout.Y_AXIS));

      int min = 60;
      int pref = 60;
      int max = 60;
      final SingleLineText textLabel = new SingleLineText(fssText);
      textLabel.setText(title);
      textLabel.setMinimumSize(new Dimension(0, min));
      textLabel.setPreferredSize(new Dimension(2000, pref));
      textLabel.setMaximumSize(new Dimension(2000, max));
      textLabel.setBackground(Color.white);
      textLabel.setMargin(textMargin);

      SimpleList possWaysList = new SimpleList();
      for (String st : ways) {
          // The post-decrement skips the first startIndex entries: with three ways and startIndex
          // 1, two lines are added.
          if (startIndex-- > 0) continue;
          possWaysList.addLine(st);
      }
      possWaysList.setGlue(false);
      possWaysList.setBackground(Color.white);
      possWaysList.setMargin(new InsetsD(0d, 20d, 0d));

      textLabel.setAlignmentX(LEFT_ALIGNMENT);
      possWaysList.setAlignmentX(LEFT_ALIGNMENT);

      possWaysList.setFontSizeScaler(new FontSizeScaler() {
          @Override
          public Font getSizedFont() {
              Font f = FontSizeScaler.getFleppoFont().deriveFont(textLabel.getFontSize());
              return f;
          }
      });
      possWaysList.setFontSizeScaler(fssText);
      

      // 8-pixel white strips above and below the text; the max width of Short.MAX_VALUE lets them
      // stretch horizontally.
      Panel up = new Panel();
      Panel down = new Panel();
      Dimension md = new Dimension(0, 8);
      Dimension Md = new Dimension(Short.MAX_VALUE, 8);
      up.setMinimumSize(md);
      up.setPreferredSize(md);
      up.setMaximumSize(Md);
      up.setBackground(Color.white);
      up.setOpaque(true);

      down.setMinimumSize(md);
      down.setPreferredSize(md);
      down.setMaximumSize(Md);
      down.setBackground(Color.white);
      down.setOpaque(true);


      splitHelp.add(up);
      splitHelp.add(textLabel);
      splitHelp.add(possWaysList);
      splitHelp.add(down);

        //glue
      Component glue = Box.createVerticalGlue();
      // The oversized glue takes up the spare height, so the text stays at the top of the box.
      glue.setPreferredSize(new Dimension(2000, 1000));
      splitHelp.add(glue);

    }

  /**
   * The single-answer box reveals the answer and blocks input. On the multi-answer path, a right
   * amount below 50 is treated as wrong: everything is coloured as a mismatch, the input is
   * re-validated with exact matches only, and three closest matches are listed. Otherwise the best
   * match is written into the box in match colours, and further spellings are listed from index 1
   * when more than one answer exists. In every case the accept button is hidden.
   */
  @Override

  public void showSolution() {

    if (userInput != null) {
      userInput.reveal();
      userInput.blockInput(true);
    } else {
      // block input          
      userInput2.allowEditing(false);
      // show possible words
      int sc = userInput2.getRightAmount();
      if (sc < 50) {
        userInput2.setColors(InputBox2.COLOR_DISMATCH, InputBox2.COLOR_DISMATCH, InputBox2.COLOR_DISMATCH, InputBox2.COLOR_DISMATCH, InputBox2.COLOR_DISMATCH);
        // refresh validation with exact matches only
        userInput2.validation(false);
        showText("Mögliche Schreibweisen wären:", userInput2.getClosestMatches(3), 0);
      } else {
        userInput2.setColors(InputBox2.COLOR_MATCH, InputBox2.COLOR_MATCH, InputBox2.COLOR_MATCH, InputBox2.COLOR_MATCH, InputBox2.COLOR_MATCH);
        
        String text = (String) userInput2.getClosestMatches(1).get(0);
        userInput2.setUserText(text, true);
        if (possibleAnswersCount > 1) {
            showText("Weitere mögliche Schreibweisen wären:", userInput2.getClosestMatches(3), 1);
        }
      }
    }


    acceptButton.setVisible(false);

  }

  /**
   * Listeners are removed first, so a disabled feedback setting still clears them. Outcome 2
   * queues the current flat sound and at once draws a new random one for next time; the try-again
   * sound is added only while attempts remain. Every other outcome is left to the base class.
   */
  @Override
  public void enqueueAudioFeedback(int outcome) {
    playerqueue.removeSoundListeners();
    if (!playAudioFeedback) {
      return;
    }
    switch (outcome) {
      case 2:
        playerqueue.enqueueSound(audioFlat);
        audioFlat = new Sound(audioFlatPathes[audioFlatRandom.nextInt(audioFlatPathes.length)]);
        if (attempts_made < attempts_max) {
          playerqueue.enqueueSound(audioTryAgain);
          audioTryAgain = new Sound(audioTryAgainPathes[randomTryAgain.nextInt(audioTryAgainPathes.length)]);
        }
        break;
      default:
        super.enqueueAudioFeedback(outcome);
    }
    

  }

  @Override
  public void enqueueChildSounds() {
      // Replaying the child sounds replays the dictated word.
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

  /**
   * Moves focus to whichever input box exists as soon as playback starts, so the learner can type
   * while the sound plays.
   */
  @Override
  protected void SoundsStarted() {
      if (userInput != null) {
        userInput.requestFocus();
      } else {
        userInput2.requestFocus();
      }
  }

  @Override
  protected void SoundsFinished() {
  }
  

}
