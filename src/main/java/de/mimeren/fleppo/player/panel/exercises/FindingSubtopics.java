/*
 * Builds an exercise screen in which the user types the subtopics of a topic into pairs of input
 * boxes, then checks them with an accept button. createChildPanel takes the topic from rightAnswer
 * and reads each choice from the resources. Each choice's helpText is both the input box's hidden
 * text and the name of its help card. Hovering a box switches the shared card area to that
 * choice's image and description. OnAcceptButtonClicked validates the boxes, keeps per-field
 * correctness in rightAnswerGiven across tries and fires a success, fail or flat event, and
 * enqueueAudioFeedback and showSolution read the same boxes.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.InputBox;
import de.mimeren.fleppo.player.panel.elements.SoundButton;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementListener;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.AutoSizeLabel;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.ogg.Player;
import de.mimeren.tools.ogg.Sound;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EnumSet;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import info.clearthought.layout.TableLayout;

/**
 * Exercise in which the user fills in the subtopics belonging to a given topic.
 */
public class FindingSubtopics extends BaseExercise {

   // fields:
   private Choice[] choices;
   /**
    * Text shown above the input grid, copied from rightAnswer when the panel is built.
    */
   private String topic;
   /**
    * Card area below the grid; its cards are named CARD_EMPTY, CARD_ITEMS and each choice's
    * helpText, so the hover handler can pick a card by an input box's hidden text.
    */
   private LayoutContainer helpCards;
   private Button acceptButton;
   private Hover helpHover = new Hover();
   /**
    * One listener shared by every input box, keeping all boxes at a common font size.
    */
   private InputBox.NewMaximumFontSizeEventListener propertyListener;
   private SingleLineText fillItems;
   private static final String CARD_ITEMS = "fillItem";
   private static final String CARD_EMPTY = "empty";
   /**
    * Per choice, whether its last check was correct; fields that are true and unedited since are
    * skipped on the next check.
    */
   private boolean[] rightAnswerGiven;
   /**
    * Passed to each input box only when it is created, so changing it afterwards does not affect
    * boxes already built.
    */
   private boolean ignoreCase = false;

   /**
    * Attached to each input box only while the box is in the component hierarchy; shows the card
    * of the hovered box.
    */
   private class Hover extends MouseAdapter {
      public void mouseEntered(MouseEvent e) {
         if (e.getComponent() instanceof InputBox) {// only input boxes have a help card
            ((CardLayout) helpCards.getLayout()).show(helpCards,
               ((InputBox) e.getComponent()).getHiddenText());
         }
      }

      /**
       * Leaving a component returns the card area to the empty card.
       */
      public void mouseExited(MouseEvent e) {
         ((CardLayout) helpCards.getLayout()).show(helpCards, CARD_EMPTY);
      }
   }

   /**
    * Represents all information about one item of the exercise.
    */
   protected class Choice {

      /**
       * Built from the choices[i] resources and shown on this choice's help card.
       */
      public Button image;
      public SingleLineText text;
      public String descriptionText;
      public Sound descriptionSound;
      public String helpText;
      public Sound helpSound;
      /**
       * Created later, in the grid loop of createChildPanel, so it stays null until that loop
       * reaches this choice.
       */
      public InputBox input;

   }

   @Override
   protected LayoutContainer createChildPanel() {
      // rightAnswer holds the topic text here; the subtopics are checked box by box, not against
      // this value.
      topic = this.rightAnswer;

      LayoutContainer childPanel = new LayoutContainer();
      // Fixed 20-pixel margins on every side, with the content filling the middle cell 1,1.
      childPanel.setLayout(new TableLayout(
            new double[][] { { 20, -1, 20 }, { 20, -1, 20 } }));
      childPanel.invalidate();

      // Shared constraints: components stretch horizontally and take all spare space of their
      // GridBag container, which keeps them centered vertically.
      GridBagConstraints constraint = new GridBagConstraints();
      constraint.fill = GridBagConstraints.HORIZONTAL;
      constraint.anchor = GridBagConstraints.CENTER;
      constraint.weighty = 1.0;
      constraint.weightx = 1.0;

      this.helpCards = new LayoutContainer();
      this.helpCards.setLayout(new CardLayout());
      // The empty card has no background, so the area looks blank while nothing is hovered.
      Panel emptySpot = new Panel();
      emptySpot.setBackground(null);
      this.helpCards.add(emptySpot, CARD_EMPTY);

      // Card shown when the accept button is clicked while some field is incomplete.
      fillItems = new SingleLineText("Bitte füllen Sie ALLE Felder vollständig aus!");
      fillItems.setAutoScaling(EnumSet.of(AutoSizeLabel.SCALE.UP));
      fillItems.setBackground(Color.WHITE);
      fillItems.setMargin(textMargin);

      LayoutContainer items = new LayoutContainer();
      items.setLayout(new GridBagLayout());
      items.add(fillItems, constraint);
      this.helpCards.add(items, CARD_ITEMS);

      acceptButton = new Button(new ElementResources(resources, "acceptButton"));
      // The click handler is attached while the button is in the hierarchy and removed when it
      // leaves, so a removed screen does not react to clicks.
      acceptButton.addAncestorListener(new AncestorListener() {
         ElementListener el = new ElementAdapter() {
            @Override
            public void elementClicked(Element element) {
               OnAcceptButtonClicked();
            }
         };

         public void ancestorAdded(AncestorEvent event) {
            acceptButton.addElementListener(el);
         }

         public void ancestorRemoved(AncestorEvent event) {
            acceptButton.removeElementListener(el);
         }

         public void ancestorMoved(AncestorEvent event) {
         }
      });
      acceptButton.setAlignmentX(RIGHT_ALIGNMENT);
      acceptButton.setToolTipText("Antwort überprüfen");

      LayoutContainer panel2 = new LayoutContainer();
      // Columns: 9% margins, an empty column as wide as the button, the topic filling the middle,
      // then the button, so the topic stays centered between equal side widths.
      panel2.setLayout(new TableLayout(
            new double[][] {
                  { 0.09, acceptButton.getPreferredSize().width, -1,
                        acceptButton.getPreferredSize().width, 0.09 }, { -1 } }));

      SingleLineText topicPane = new SingleLineText(this.topic);
      topicPane.setBackground(Color.WHITE);
      topicPane.setMargin(textMargin);

      LayoutContainer wrapper = new LayoutContainer();
      FleppoLayout.addCenter(wrapper, topicPane);
      // Forwards each resize of the wrapper to every component listener of the topic text, so its
      // size handling also runs when only the wrapper changes size.
      wrapper.addComponentListener(new ComponentAdapter() {
         @Override
         public void componentResized(ComponentEvent e) {
            ComponentListener[] listener = topicPane.getComponentListeners();

            for (ComponentListener cl : listener) {
               cl.componentResized(e);
            }
         }
      });

      panel2.add(wrapper, "2,0");
      panel2.add(acceptButton, "3,0");

      int i = 0;
      // Number of choices; the pair loop below also reads choices[a + 1], so the count must be
      // even.
      int c = resources.getCount("choices");
      choices = new Choice[c];
      rightAnswerGiven = new boolean[c];
      for (; i < c; i++) {
         LayoutContainer container = new LayoutContainer();

         String prefix = "choices[" + i + "]";
         choices[i] = new Choice();

         /* read data from the resource object */
         choices[i].descriptionSound = resources.getSound(prefix + ".descriptionsound");
         choices[i].descriptionText = resources.getString(prefix + ".descriptiontext");
         choices[i].helpSound = resources.getSound(prefix + "#hover.help-sound");
         choices[i].helpText = resources.getString(prefix + ".helptext");
         choices[i].image = new Button(new ElementResources(resources, prefix));
         // The HTML body paints white with 20-pixel margins around the description.
         choices[i].text = new SingleLineText(
               "<html><body bgcolor=\"#FFFFFF\" marginheight=\"20\" marginwidth=\"20\">" + choices[i].descriptionText
                     + "</body></html>");
         LayoutContainer paneContainer = new LayoutContainer();

         paneContainer.setLayout(new GridBagLayout());
         paneContainer.add(choices[i].text, constraint);
         // Without a description the image fills the whole card; otherwise image and text share it
         // side by side.
         if (choices[i].descriptionText == null) {
            container.setLayout(new BorderLayout());
            container.add(choices[i].image, BorderLayout.CENTER);
         } else {
            container.setLayout(FleppoLayout.splitHorizantally(2));
            container.add(choices[i].image, "0,0");
            container.add(paneContainer, "1,0");
         }

         // The card name is helpText, the same string later set as the box's hidden text, which is
         // how the hover handler finds this card.
         this.helpCards.add(container, choices[i].helpText);
      }
      ((CardLayout) this.helpCards.getLayout()).show(this.helpCards, CARD_EMPTY);

      LayoutContainer panel = new LayoutContainer();

      double[][] p = new double[2][];
      // Columns: sound buttons at 0 and 6, input boxes at 2 and 4, parted by the 75-pixel middle
      // column and 10-pixel gaps.
      p[0] = new double[] { 0.09, 10, -1, 75, -1, 10, 0.09 };
      p[1] = new double[choices.length];
      // Rows alternate: even rows hold a pair and share the height, odd rows are 15-pixel gaps.
      // With 4 choices space is 0.5 and the rows are {0.5, 15, 0.5, 15}. With 2 choices space is
      // exactly 1, which TableLayout would read as one pixel, so it becomes -1 to fill.
      double space = 2.0 / choices.length;
      if (space == 1) {
         space = -1;
      }
      for (int a = 0; a < p[1].length; a++) {
         p[1][a] = a % 2 == 0 ? space : 15;
      }

      panel.setLayout(new TableLayout(p));

      /* assemble panel form */
      AncestorListener hover = new AncestorListener() {
         @Override
         public void ancestorAdded(AncestorEvent event) {
            event.getComponent().addMouseListener(helpHover);
         }

         @Override
         public void ancestorMoved(AncestorEvent event) {
         }

         @Override
         public void ancestorRemoved(AncestorEvent event) {
            event.getComponent().removeMouseListener(helpHover);
         }
      };

      // keeps the font size of all input boxes at the smallest maximum size
      propertyListener = new InputBox.NewMaximumFontSizeEventAdapter() {

         @Override
         public void OnNewMaximumFontSize(InputBox.NewMaximumFontSizeEvent evt) {
            float newSize = 50;
            Font oldfont = evt.getSource().getTextFont();
            for (Choice ch : choices) {
               float oldSize = ch.input.getMaximumFontSize();
               newSize = Math.min(oldSize, newSize);
            }
            for (Choice ch : choices) {
               if (ch.input.getTextFont().getSize2D() != newSize) {
                  ch.input.setTextFont(oldfont.deriveFont(newSize));
               }
            }

            FindingSubtopics.this.repaint();
         }
      };

      // setup grid layout
      for (int a = 0; a < c; a += 2) {
         // Only the first choice of a pair decides whether both get a sound button.
         if (choices[a].descriptionSound != null) {
            SoundButton btn = new SoundButton(choices[a].descriptionSound,
                  SoundButton.AnimationType.SMILEY);
            SoundButton btn2 = new SoundButton(choices[a + 1].descriptionSound,
                  SoundButton.AnimationType.SMILEY);
            panel.add(btn, "0," + a);
            panel.add(btn2, "6," + a);
         }

         choices[a].input = new InputBox();
         choices[a].input.addAncestorListener(hover);
         choices[a].input.addPropertyListener(propertyListener);

         // The help text is the expected answer and also the card name; one leading character is
         // shown as a hint.
         choices[a].input.setHiddenText(choices[a].helpText);
         choices[a].input.showFirstCharacters(1);
         choices[a].input.setIgnoreCase(ignoreCase);
         choices[a + 1].input = new InputBox();
         choices[a + 1].input.addAncestorListener(hover);
         choices[a + 1].input.addPropertyListener(propertyListener);
         choices[a + 1].input.setHiddenText(choices[a + 1].helpText);
         choices[a + 1].input.showFirstCharacters(1);
         choices[a + 1].input.setIgnoreCase(ignoreCase);
         // Fixed copies of the loop index for the listeners below, which run after the loop has
         // moved on.
         final int index = a;
         final int index1 = a + 1;

         choices[a].input.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
               // Help sounds play only while status is not STAT_NULL, the same state in which the
               // accept button is ignored.
               if (status != STAT_NULL && choices[index].helpSound != null) {
                  Player.getInstance().play(choices[index].helpSound);
               }
            }

         });

         choices[a + 1].input.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
               if (status != STAT_NULL && choices[index1].helpSound != null) {
                  Player.getInstance().play(choices[index1].helpSound);
               }
            }

         });

         LayoutContainer lc = new LayoutContainer();
         TableLayout tl = new TableLayout(new double[][] { { -1 }, { -1, 80, -1 } });
         lc.setLayout(tl);
         lc.add(choices[a].input, "0,1");

         LayoutContainer lc1 = new LayoutContainer();
         TableLayout tl1 = new TableLayout(new double[][] { { -1 }, { -1, 80, -1 } });
         lc1.setLayout(tl1);
         lc1.add(choices[a + 1].input, "0,1");

         panel.add(choices[a].input, "2," + a);

         panel.add(choices[a + 1].input, "4," + a);

      }

      LayoutContainer above = new LayoutContainer();

      // Height share of the grid: 0.1 per pair, so 4 choices give 0.2; a single pair would get
      // only 0.1 and is raised to 0.2.
      double aboveSize = (choices.length / 2d) * 0.1;
      if (aboveSize == 0.1) {
         aboveSize = 0.2;
      }

      // Rows: header with topic and button, a 6-pixel gap, the input grid, then the help cards
      // with the rest of 0.9.
      above.setLayout(new TableLayout(new double[][] { { -1 }, { 0.1, 6, aboveSize, 0.9 - aboveSize } }));

      above.add(panel2, "0,0");
      above.add(panel, "0,2");

      above.add(this.helpCards, "0,3");
      childPanel.add(above, "1,1");
      return childPanel;

   }

   /**
    * Text pane whose font size follows the size of the main panel and shrinks until the text
    * fits.
    */
   protected static class TextPane extends JTextPane {

      /**
       * Supplies a window-based font size, recomputed on each OnResize.
       */
      FontSizeScaler fss;
      /**
       * Font size in effect; paintComponent lowers it until the text fits.
       */
      public int size = 40;
      /**
       * Upper bound for sizes taken from fss.
       */
      public int maxFontSize = 40;

      /**
       * Set once paintComponent shrinks the font; from then on OnResize returns at once and the
       * shrunk size stays.
       */
      private boolean override = false;
      /**
       * Main-panel size at the last recalculation, compared in paintComponent; the application's
       * main panel must exist when a pane is created.
       */
      private Dimension lastKnownSize = FleppoPlayerApp.getApplication().getMainPanel()
            .getSize();

      public TextPane(String text) {
         super();

         fss = new FontSizeScaler();
         this.size = (int) fss.getFontSize();

         StyledDocument doc = this.getStyledDocument();

         SimpleAttributeSet attr = new SimpleAttributeSet();
         StyleConstants.setAlignment(attr, StyleConstants.ALIGN_CENTER);
         StyleConstants.setFontSize(attr, size);
         // Sets centered alignment and the starting size on the first paragraph before the text is
         // inserted.
         doc.setParagraphAttributes(0, 0, attr, true);

         this.setText(text);
         this.setEditable(false);
         this.setBorder(BorderFactory.createLineBorder(Color.WHITE, 10));

         // Resizing or showing the pane recomputes the size unless override is set.
         this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
               OnResize();
            }

            @Override
            public void componentShown(ComponentEvent e) {
               OnResize();
            }
         });
      }

      /**
       * Recomputes the size from fss, caps it at maxFontSize and applies it. Example: fss gives 52
       * and max is 40, so size becomes 40; fss gives 30, so size becomes 30.
       */
      public synchronized void OnResize() {
         if (override) {
            return;
         }
         fss.recalcFontSize();
         Dimension current = FleppoPlayerApp.getApplication().getMainPanel().getSize();

         if (fss.getFontSize() > maxFontSize) {
            this.size = maxFontSize;
         } else {
            this.size = (int) fss.getFontSize();
         }

         this.setFontSize(size);

         lastKnownSize = current;

         this.repaint();
      }

      @Override
      protected void paintComponent(Graphics g) {

         // Catches main-panel size changes that raised no resize event on this pane.
         Dimension current = FleppoPlayerApp.getApplication().getMainPanel().getSize();

         if (!current.equals(lastKnownSize)) {
            OnResize();
         }

         lastKnownSize = current;

         boolean update = false;

         // Shrinks the font one point at a time until the preferred height fits the pane height.
         // The repaint below then draws again with the final size.
         while (size > 1 && this.getPreferredSize().height > this.getHeight()) {
            SimpleAttributeSet attr = new SimpleAttributeSet();
            size--;
            StyleConstants.setFontSize(attr, size);
            this.getStyledDocument().setParagraphAttributes(0, 0, attr, true);
            update = true;
            override = true;
         }
         if (update) {
            this.repaint();
         }

         super.paintComponent(g);

      }

      /**
       * Replaces the first paragraph's attributes with just the given size and records it in size.
       */
      public void setFontSize(int size) {
         SimpleAttributeSet attr = new SimpleAttributeSet();
         StyleConstants.setFontSize(attr, size);

         this.getStyledDocument().setParagraphAttributes(0, 0, attr, true);
         this.size = size;
      }

   }

   /**
    * For the fields checked this time, valid counts newly correct ones and invalid counts
    * incomplete ones. total is an error score: an incomplete field, -1 or -2 adds one, a positive
    * result adds its own value. Right, unedited fields are skipped, so valid does not include
    * them.
    */
   private void OnAcceptButtonClicked() {
      if (status != STAT_NULL) {
         return;
      }

      // check solution below
      int valid = 0;
      int total = 0;
      int invalid = 0;
      int i = -1;
      for (Choice choice : choices) {
         i++;
         // On the last try the boxes switch to the color scheme of the final check.
         if (isLastTry()) {
            choice.input.setColors(InputBox.COLOR_MATCH,
                  InputBox.COLOR_DISMATCH, InputBox.COLOR_DISMATCH,
                  InputBox.COLOR_MATCH, InputBox.COLOR_NORMAL);
         }
         // Re-checks only edited fields and fields not yet answered correctly.
         if (choice.input.isEditedAfterValidation() || !rightAnswerGiven[i]) {
            // only completely filled fields are validated
            if (choice.input.getUserText().length() < choice.input.getHiddenText()
                  .length() || choice.input.getUserText().contains("_")) {
               ++invalid;
               rightAnswerGiven[i] = false;
               total++;
               continue;
            }
            int result = choice.input.validation();
            if (isLastTry() && result == -2) { // no input counts as correct on the last try
               result = 0;
            }
            if (result == 0) { // 0 is correct
               ++valid;
               rightAnswerGiven[i] = true;
            } else {
               rightAnswerGiven[i] = false;
            }
            if (result == -1 || result == -2) {
               total++;
            } else
               total += result;
         }
      }

      if (invalid != 0) { // user didn't enter text in all boxes
         ((CardLayout) helpCards.getLayout()).show(helpCards, CARD_ITEMS);
      }
      // Success needs no incomplete field and a zero score; otherwise fail if no field checked now
      // was right, else flat. Example: 4 fields, 2 right before and unedited, the other 2 now
      // right gives valid 2 and total 0, so success; if those 2 are wrong, valid is 0 and fail
      // fires.
      if (invalid == 0 && total == 0) { // solved
         fireSuccessEvent();
      } else if (valid == 0) { // nothing correct
         fireFailEvent();
      } else { // partly correct
         fireFlatEvent();
      }

   }

   @Override
   public void showSolution() {
      // Each box gets solution colors, is validated, shows its hidden text and takes no more
      // input; hiding the accept button stops further checks.
      for (Choice choice : choices) {
         choice.input.setColors(InputBox.COLOR_MATCH, InputBox.COLOR_DISMATCH,
               InputBox.COLOR_DISMATCH, InputBox.COLOR_MATCH, InputBox.COLOR_DISMATCH);
         choice.input.validation();
         choice.input.reveal();
         choice.input.blockInput(true);
      }
      acceptButton.setVisible(false);
      ((CardLayout) helpCards.getLayout()).show(helpCards, CARD_EMPTY);
   }

   @Override
   protected void updateBorderStatus() {

   }

   @Override
   protected void childReset() {
   }

   @Override
   protected void enqueueRightAnswerSound() {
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

   /**
    *  Enqueues an audio feedback (sound).
    *  
    *  The feedback is given if all answers are correct or none is. For partly correct answers
    *  it is only given on the last try when every field was skipped.
    */
   @Override
   public void enqueueAudioFeedback(int status) {

      // Flags built from each box's last validation; with no choices they keep their start values,
      // so allCorrect leads to the base feedback.
      boolean allCorrect = true;
      boolean atLeastOneCorrect = false;
      boolean allSkipped = true;

      for (Choice choice : choices) {

         allCorrect = allCorrect && choice.input.isCorrect();
         atLeastOneCorrect = atLeastOneCorrect || choice.input.isCorrect();
         // -2 is the result that counts as no input.
         allSkipped = allSkipped && (choice.input.getLastValidationResult() == -2);

      }

      // Example: with 3 boxes of which 2 are correct, the partly correct branch runs and queues
      // feedback only on the last try, and only if every box's last result was -2.
      if (allCorrect || !atLeastOneCorrect) {

         super.enqueueAudioFeedback(status);

      } else {

         // partly correct: feedback only on the last try if all fields were skipped
         if (isLastTry() && allSkipped) {
            super.enqueueAudioFeedback(status);
         }
      }
   }
}
