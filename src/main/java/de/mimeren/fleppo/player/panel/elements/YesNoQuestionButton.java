/*
 * A three-choice selector showing check, cross and question-mark images side by side, each in its
 * own clickable Button, separated by two thin colored strips. A click goes through setState, which
 * grays all three pictures, colors the chosen one and queues the matching listener callback on the
 * Swing event thread. The six images are held in static soft references shared by all instances,
 * and recreateCache reloads any cleared ones before each swap, reading files through
 * YesNoButton.readImage. A new instance starts on the question mark, and initComponents must run
 * before the buttons are added to the panels it creates.
 */
package de.mimeren.fleppo.player.panel.elements;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.panel.elements.helpers.YesNoQuestionmarkStateChangeListener;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.tools.gui.ImageScaler;
import de.mimeren.tools.gui.ImageUtilities;
import de.mimeren.tools.listeners.FleppoListeners;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class YesNoQuestionButton extends Element {

   private Button buttonYes;
   private Button buttonNo;
   private Button buttonQuestionmark;
   private static SoftReference<Image> pictureYes;
   private static SoftReference<Image> pictureNo;
   private static SoftReference<Image> pictureQuestionmark;
   private static SoftReference<Image> pictureYesGray;
   private static SoftReference<Image> pictureNoGray;
   private static SoftReference<Image> pictureQuestionmarkGray;
   /**
    * Null until the constructor's first setState, so the initial Questionmark selection is never
    * skipped by the early return.
    */
   private State lastState;
   private FleppoListeners listeners = new FleppoListeners();
   private Box.Filler filler1;
   private Box.Filler filler2;
   private JPanel pnlBlack;
   private JPanel pnlBlack2;
   private JPanel pnlNo;
   private JPanel pnlQuestionmark;
   private JPanel pnlYes;

   public YesNoQuestionButton() {
      this.initComponents();
      recreateCache();
      
      this.pnlYes.setOpaque(false);
      this.pnlNo.setOpaque(false);
      this.pnlQuestionmark.setOpaque(false);
      this.buttonYes = new Button();
      this.buttonNo = new Button();
      this.buttonQuestionmark = new Button();
      
      this.buttonYes.addElementListener(new ElementAdapter() {

         @Override
         public void elementClicked(Element element) {
            OnButtonClicked(State.Yes);
         }
      }
      );
      this.buttonNo.addElementListener(new ElementAdapter() {

         @Override
         public void elementClicked(Element element) {
            OnButtonClicked(State.No);
         }
      }
      );
      this.buttonQuestionmark.addElementListener(new ElementAdapter() {

         @Override
         public void elementClicked(Element element) {
            OnButtonClicked(State.Questionmark);
         }
      }
      );

      this.buttonYes.setPictureDrawer(new ImageScaler(pictureYes.get(), 2577));
      this.buttonNo.setPictureDrawer(new ImageScaler(pictureNoGray.get(), 2577));
      this.buttonQuestionmark.setPictureDrawer(new ImageScaler(pictureQuestionmarkGray.get(), 2577));

      this.buttonYes.setType(1);
      this.buttonNo.setType(1);
      this.buttonQuestionmark.setType(1);

      // The initial selection is Questionmark; the event it queues reads the listener list only
      // when it runs, so listeners registered right after construction may still be told
      // OnQuestionmarkSelected.
      setState(State.Questionmark);

      this.pnlYes.add(this.buttonYes);
      this.pnlNo.add(this.buttonNo);
      this.pnlQuestionmark.add(this.buttonQuestionmark);

      // Width is the three image widths plus 40 and height the tallest image plus 5; three 32x32
      // images, for example, give 32 + 32 + 32 + 40 = 136 by 37.
      setPreferredSize(new Dimension(pictureYes.get().getWidth(null) + pictureNo.get().getWidth(null) + pictureQuestionmark.get().getWidth(null) + 40, Math.max(Math.max(pictureYes.get().getHeight(null), pictureNo.get().getHeight(null)),pictureQuestionmark.get().getHeight(null)) + 5));
      setOpaque(false);
      buttonYes.setOpaque(false);
      buttonNo.setOpaque(false);
      buttonQuestionmark.setOpaque(false);
   }
   
   /**
    * Assigns the texts in argument order to the yes, no and question-mark buttons.
    */
   public void setTooltips(String tooltipYes, String tooltipNo, String tooltipQuestionmark)
   {
      this.buttonYes.setToolTipText(tooltipYes);
      this.buttonNo.setToolTipText(tooltipNo);
      this.buttonQuestionmark.setToolTipText(tooltipQuestionmark);
   }

   /**
    * Same scheme as in YesNoButton, extended to the question-mark image: each source is read when
    * either its color or its gray reference is empty, and all reads finish before any reference is
    * replaced, so an IOException leaves every reference as it was and is only logged.
    */
   private static void recreateCache() {
      try {
         BufferedImage yes = null;
         BufferedImage no = null;
         BufferedImage questionmark = null;
         if (pictureYes == null || pictureYes.get() == null || pictureYesGray == null || pictureYesGray.get() == null)
            yes = YesNoButton.readImage("resources/check.png");
         if (pictureNo == null || pictureNo.get() == null || pictureNoGray == null || pictureNoGray.get() == null)
            no = YesNoButton.readImage("resources/cross.png");
         if (pictureQuestionmark == null || pictureQuestionmark.get() == null || pictureQuestionmarkGray == null || pictureQuestionmarkGray.get() == null)
            questionmark = YesNoButton.readImage("resources/questionmark.png");
         if (pictureYes == null || pictureYes.get() == null)
            pictureYes = new SoftReference<Image>(yes);
         if (pictureNo == null  || pictureNo.get() == null)
            pictureNo = new SoftReference<Image>(no);
         if (pictureQuestionmark == null || pictureQuestionmark.get() == null)
            pictureQuestionmark = new SoftReference<Image>(questionmark);
         if (pictureYesGray == null || pictureYesGray.get() == null)
            pictureYesGray = new SoftReference<Image>(ImageUtilities.getGrayedInstance(yes));
         if (pictureNoGray == null || pictureNoGray.get() == null)
            pictureNoGray = new SoftReference<Image>(ImageUtilities.getGrayedInstance(no));
         if (pictureQuestionmarkGray == null || pictureQuestionmarkGray.get() == null)
            pictureQuestionmarkGray = new SoftReference<Image>(ImageUtilities.getGrayedInstance(questionmark));
      } 
      catch (IOException ex) {
         Logger.getLogger(YesNoQuestionButton.class.getName()).log(Level.SEVERE, "Fehler beim Erzeugen von Bildresourcen.", ex);
      }
   }

   /**
    * Replaces the default Questionmark start, so listeners are sent two events in order:
    * OnQuestionmarkSelected, then OnYesSelected or OnNoSelected. No value of the argument keeps
    * the question mark selected.
    */
   public YesNoQuestionButton(boolean yes) {
      this();
      setState(yes ? State.Yes : State.No);
   }

   private enum State {

      Yes, No, Questionmark
   }

   private void OnButtonClicked(State state) {
      setState(state);
   }

   /**
    * Resets all three pictures to gray first so only the chosen button ends up colored; the
    * default branch covers Questionmark. Because of the early return, selecting the current state
    * neither repaints nor fires.
    */
   private void setState(State state) {
      if (this.lastState == state)
         return;
      recreateCache();
      this.buttonYes.setPicture(pictureYesGray.get());
      this.buttonNo.setPicture(pictureNoGray.get());
      this.buttonQuestionmark.setPicture(pictureQuestionmarkGray.get());
      
      switch(state)
      {
         case Yes:
            buttonYes.setPicture(pictureYes.get());
            break;
         case No:
            buttonNo.setPicture(pictureNo.get());
            break;
         default:
            buttonQuestionmark.setPicture(pictureQuestionmark.get());   
      }
      
      this.fireStateChangedEvent(state);
      this.lastState = state;
      buttonYes.repaint();
      buttonNo.repaint();
      buttonQuestionmark.repaint();
   }

   public void addStateChangedListener(YesNoQuestionmarkStateChangeListener listener) {
      this.listeners.add(YesNoQuestionmarkStateChangeListener.class, listener);
   }

   public void removeStateChangedListener(YesNoQuestionmarkStateChangeListener listener) {
      this.listeners.remove(YesNoQuestionmarkStateChangeListener.class, listener);
   }

   /**
    * Exactly one of the three callbacks runs per listener per event, on the Swing event thread;
    * the captured state argument decides which.
    */
   private void fireStateChangedEvent(final State state) {
      SwingUtilities.invokeLater(new Runnable() {

         public void run() {
            for (YesNoQuestionmarkStateChangeListener l : listeners.getListeners(YesNoQuestionmarkStateChangeListener.class))
            {
               if (state == State.Yes)
                  l.OnYesSelected(YesNoQuestionButton.this);
               if (state == State.No)
                  l.OnNoSelected(YesNoQuestionButton.this);
               if (state == State.Questionmark)
                  l.OnQuestionmarkSelected(YesNoQuestionButton.this);
            }
         }
      }
      );
   }

   /**
    * False for both No and Questionmark, so callers cannot tell those two apart through this
    * method.
    */
   public boolean isYesSelected() {
      return (this.lastState == State.Yes);
   }

   public void setYes() {
      this.setState(State.Yes);
   }

   public void setNo() {
      this.setState(State.No);
   }

   public void setQuestionmark() {
      this.setState(State.Questionmark);
   }

   /**
    * Lays the row out left to right with a horizontal BoxLayout: filler1, pnlYes, pnlBlack, pnlNo,
    * pnlBlack2, pnlQuestionmark, filler2.
    */
   private void initComponents() {

      // Both fillers have zero minimum and preferred size but can stretch to 32767 wide, so width
      // beyond the panels' 67-pixel maximums is shared between the two ends, centering the three
      // choices.
      this.filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
      this.pnlYes = new JPanel();
      this.pnlBlack = new JPanel();
      this.pnlNo = new JPanel();
      this.pnlBlack2 = new JPanel();
      this.pnlQuestionmark = new JPanel();
      this.filler2 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));

      setBackground(COLOR_TRANSPARENT);
      // Caps the widget at three 67-wide panels plus two 3-wide separators: 3 x 67 + 2 x 3 = 207
      // wide, and 67 high.
      setMaximumSize(new Dimension(207, 67));
      setName("Form");
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      this.filler1.setName("filler1");
      add(this.filler1);
      
      ResourceMap resourceMap = Application.getInstance(FleppoPlayerApp.class).getContext().getResourceMap(YesNoQuestionButton.class);
      
      this.pnlYes.setBackground(resourceMap.getColor("pnlYes.background")); 
      // Each choice panel prefers 67x67, may shrink to 30x30 and never grows wider than 67, so
      // BoxLayout hands extra width to the fillers.
      this.pnlYes.setMaximumSize(new Dimension(67, 2147483647));
      this.pnlYes.setMinimumSize(new Dimension(30, 30));
      this.pnlYes.setName("pnlYes");
      this.pnlYes.setOpaque(false);
      this.pnlYes.setPreferredSize(new Dimension(67, 67));
      this.pnlYes.setLayout(new BorderLayout());
      this.add(this.pnlYes);


      this.pnlBlack.setBackground(resourceMap.getColor("pnlBlack.background")); // NOI18N
      this.pnlBlack.setMaximumSize(new Dimension(3, 32767));
      this.pnlBlack.setMinimumSize(new Dimension(2, 1));
      this.pnlBlack.setName("pnlBlack"); // NOI18N
      this.pnlBlack.setPreferredSize(new Dimension(3, 20));

      // The layout holds only gaps, so the separator has no children and shows only its background
      // color; its explicit preferred and maximum sizes keep it 3 pixels wide.
      GroupLayout pnlBlackLayout = new GroupLayout(this.pnlBlack);
      this.pnlBlack.setLayout(pnlBlackLayout);
      pnlBlackLayout.setHorizontalGroup(
         pnlBlackLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 3, Short.MAX_VALUE)
      );
      pnlBlackLayout.setVerticalGroup(
         pnlBlackLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 61, Short.MAX_VALUE)
      );

      this.add(this.pnlBlack);

      this.pnlNo.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      this.pnlNo.setMaximumSize(new Dimension(67, 2147483647));
      this.pnlNo.setMinimumSize(new Dimension(30, 30));
      this.pnlNo.setName("pnlNo");
      this.pnlNo.setOpaque(false);
      this.pnlNo.setPreferredSize(new Dimension(67, 67));
      this.pnlNo.setLayout(new BorderLayout());
      this.add(this.pnlNo);

      // Copies pnlBlack's colors instead of reading a second resource key, so both separators
      // follow the single pnlBlack.background entry, which must be set before this line.
      this.pnlBlack2.setBackground(pnlBlack.getBackground()); // NOI18N
      this.pnlBlack2.setForeground(pnlBlack.getForeground());
      this.pnlBlack2.setMaximumSize(new Dimension(3, 32767));
      this.pnlBlack2.setMinimumSize(new Dimension(2, 1));
      this.pnlBlack2.setName("pnlBlack2"); // NOI18N
      this.pnlBlack2.setPreferredSize(new Dimension(3, 20));

      GroupLayout pnlBlack2Layout = new GroupLayout(this.pnlBlack2);
      this.pnlBlack2.setLayout(pnlBlack2Layout);
      pnlBlack2Layout.setHorizontalGroup(
         pnlBlack2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 3, Short.MAX_VALUE)
      );
      pnlBlack2Layout.setVerticalGroup(
         pnlBlack2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 61, Short.MAX_VALUE)
      );

      this.add(this.pnlBlack2);

      this.pnlQuestionmark.setMaximumSize(new Dimension(67, Integer.MAX_VALUE));
      this.pnlQuestionmark.setMinimumSize(new Dimension(30, 30));
      this.pnlQuestionmark.setName("pnlQuestionmark"); // NOI18N
      this.pnlQuestionmark.setOpaque(false);
      this.pnlQuestionmark.setPreferredSize(new Dimension(67, 67));
      this.pnlQuestionmark.setLayout(new BorderLayout());
      this.add(this.pnlQuestionmark);

      this.filler2.setName("filler2");
      this.add(this.filler2);
   }

   //<editor-fold defaultstate="collapsed" desc="Test">
   public static void main(String[] args) {
      // Manual check as in YesNoButton: the green content pane shows through unpainted areas, and
      // each selection prints Yes, No or Qm, with the initial Questionmark event able to print Qm
      // at start.
      JFrame frame = new JFrame("Test");
      YesNoQuestionButton b = new YesNoQuestionButton();
      b.addStateChangedListener(new YesNoQuestionmarkStateChangeListener() {

         public void OnYesSelected(YesNoQuestionButton source) {
            System.out.println("Yes");
         }

         public void OnNoSelected(YesNoQuestionButton source) {
            System.out.println("No");
         }

         public void OnQuestionmarkSelected(YesNoQuestionButton source) {
            System.out.println("Qm");
         }
      });
      frame.add(b);
      frame.pack();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().setBackground(Color.green);
      frame.setVisible(true);
   }
   //</editor-fold>
}
