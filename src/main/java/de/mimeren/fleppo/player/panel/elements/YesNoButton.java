/*
 * A two-choice toggle widget that shows a check image and a cross image side by side, each inside
 * its own clickable Button, with a thin colored strip between them. Clicking either button goes
 * through setState, which swaps the two pictures so the chosen side shows in color and the other
 * grayed, then queues listener callbacks on the Swing event thread. The four images live in static
 * soft references shared by every instance, and recreateCache reloads any that the garbage
 * collector has cleared before each picture swap. The constructor must run initComponents first,
 * because the panels it creates receive the buttons later in the constructor.
 */
package de.mimeren.fleppo.player.panel.elements;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.panel.elements.helpers.YesNoStateChangeListener;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.tools.gui.ImageScaler;
import de.mimeren.tools.gui.ImageUtilities;
import de.mimeren.tools.listeners.FleppoListeners;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class YesNoButton extends Element {

   private Button buttonYes;
   private Button buttonNo;
   /**
    * Shared by all instances; a soft reference may be cleared under memory pressure, so each use
    * goes through recreateCache first and then get().
    */
   private static SoftReference<Image> pictureYes;
   private static SoftReference<Image> pictureNo;
   private static SoftReference<Image> pictureYesGray;
   private static SoftReference<Image> pictureNoGray;
   /**
    * Null until the constructor's first setState, so that first call never hits the early return
    * and always paints and fires.
    */
   private State lastState;
   private FleppoListeners listeners = new FleppoListeners();
   private JPanel pnlBlack;
   private JPanel pnlNo;
   private JPanel pnlYes;

   public YesNoButton() {
      this.initComponents();
      recreateCache();
      
      this.pnlYes.setOpaque(false);
      this.pnlNo.setOpaque(false);
      this.buttonYes = new Button();
      this.buttonNo = new Button();
      
      // Both click handlers only select a side; clicking the side already selected changes nothing
      // because setState returns early on an unchanged state.
      this.buttonYes.addElementListener(new ElementAdapter() {

         @Override
         public void elementClicked(Element element) {
            OnButtonClicked(State.YES);
         }
      }
      );
      this.buttonNo.addElementListener(new ElementAdapter() {

         @Override
         public void elementClicked(Element element) {
            OnButtonClicked(State.NO);
         }
      }
      );

      this.buttonYes.setPictureDrawer(new ImageScaler(pictureYes.get(), 2577));
      this.buttonNo.setPictureDrawer(new ImageScaler(pictureNoGray.get(), 2577));

      this.buttonYes.setType(1);
      this.buttonNo.setType(1);

      // Queues a YES event; the queued task reads the listener list only when it runs, so
      // listeners added right after construction, as in main, may still receive this initial YES.
      setState(State.YES);

      this.pnlYes.add(this.buttonYes);
      this.pnlNo.add(this.buttonNo);

      // Sized from the cached images rather than from the layout: for example two 32x32 images
      // give 32 + 32 + 10 = 74 wide and max(32, 32) + 5 = 37 high.
      setPreferredSize(new Dimension(pictureYes.get().getWidth(null) + pictureNo.get().getWidth(null) + 10, Math.max(pictureYes.get().getHeight(null), pictureNo.get().getHeight(null)) + 5));
      setOpaque(false);
      buttonYes.setOpaque(false);
      buttonNo.setOpaque(false);
   }

   /**
    * Reloads only what was cleared. A source image is read whenever its color or its gray
    * reference is empty, because the gray copy is derived from a freshly read image, not from the
    * cached colored one. All reads happen before any reference is replaced, so an IOException
    * leaves every reference as it was and is only logged.
    */
   private static void recreateCache() {
      try{
         BufferedImage yes = null;
         BufferedImage no = null;
         if (pictureYes == null || pictureYes.get() == null || pictureYesGray == null || pictureYesGray.get() == null)
            yes = readImage("resources/check.png");
         if (pictureNo == null || pictureNo.get() == null || pictureNoGray == null || pictureNoGray.get() == null)
            no = readImage("resources/cross.png");
         if (pictureYes == null || pictureYes.get() == null)
            pictureYes = new SoftReference<Image>(yes);
         if (pictureNo == null || pictureNo.get() == null)
            pictureNo = new SoftReference<Image>(no);
         if (pictureYesGray == null || pictureYesGray.get() == null)
            pictureYesGray = new SoftReference<Image>(ImageUtilities.getGrayedInstance(yes));
         if (pictureNoGray == null || pictureNoGray.get() == null)
            pictureNoGray = new SoftReference<Image>(ImageUtilities.getGrayedInstance(no));
      }
      catch(IOException ex){
         Logger.getLogger(YesNoButton.class.getName()).log(Level.SEVERE, "Fehler beim Erzeugen von Bildresourcen.", ex);
      }
   }

   /**
    * Resolves the path relative to this class's package through getResourceAsStream and closes the
    * stream in the finally block even when decoding throws; the null check covers a resource that
    * was not found. YesNoQuestionButton reads its images through this method too.
    */
   static BufferedImage readImage(String path) throws IOException {
      InputStream in = YesNoButton.class.getResourceAsStream(path);
      try {
         return ImageIO.read(in);
      }
      finally {
         if (in != null)
            in.close();
      }
   }

   public YesNoButton(boolean yes) {
      // The no-arg constructor has already selected YES, so passing true hits setState's early
      // return and fires nothing extra, while false queues a second event, NO, after the initial
      // YES.
      this();
      setState(yes ? State.YES : State.NO);
   }

   private enum State {

      YES, NO
   }

   private void OnButtonClicked(State state) {
      setState(state);
   }

   /**
    * Refreshes the cache first because soft references may have been cleared since the last swap;
    * YES then shows a colored check and a gray cross, NO the reverse. The event is queued before
    * lastState is updated, but listeners run later on the event thread and the captured state
    * argument, not lastState, decides which callback is called.
    */
   private void setState(State state) {
      if (this.lastState == state)
         return;
      recreateCache();
      if (state == State.YES) {
         this.buttonYes.setPicture(pictureYes.get());
         this.buttonNo.setPicture(pictureNoGray.get());
      }
      else {
         this.buttonYes.setPicture(pictureYesGray.get());
         this.buttonNo.setPicture(pictureNo.get());
      }
      this.fireStateChangedEvent(state);
      this.lastState = state;
      buttonYes.repaint();
      buttonNo.repaint();
   }

   public void addStateChangedListener(YesNoStateChangeListener listener) {
      this.listeners.add(YesNoStateChangeListener.class, listener);
   }

   public void removeStateChangedListener(YesNoStateChangeListener listener) {
      this.listeners.remove(YesNoStateChangeListener.class, listener);
   }

   /**
    * Each listener receives exactly one of OnYesSelected or OnNoSelected per event, always on the
    * Swing event thread, whichever thread called setState.
    */
   private void fireStateChangedEvent(final State state) {
      SwingUtilities.invokeLater(new Runnable() {

         public void run() {
            for (YesNoStateChangeListener l : listeners.getListeners(YesNoStateChangeListener.class)) {
               if (state == State.YES)
                  l.OnYesSelected(YesNoButton.this);
               if (state == State.NO)
                  l.OnNoSelected(YesNoButton.this);
            }
         }
      }
      );
   }
   
   /**
    * True only when YES was the last state set; false for NO.
    */
   public boolean isYesSelected(){
      return (this.lastState == State.YES);
   }
   
   public void setYes(){
      this.setState(State.YES);
   }
   
   public void setNo(){
      this.setState(State.NO);
   }

   /**
    * Builds a one-row GridBagLayout: pnlYes in column 0, the separator pnlBlack in column 1, pnlNo
    * in column 2. Both side panels have weightx 1.0 and fill BOTH, so extra width is split evenly
    * between them, while the separator has no horizontal weight and fills only vertically, staying
    * near its preferred width.
    */
   private void initComponents() {
      this.pnlYes = new JPanel();
      this.pnlBlack = new JPanel();
      this.pnlNo = new JPanel();

      setBackground(COLOR_TRANSPARENT);
      setName("Form");
      setLayout(new GridBagLayout());

      // Colors come from the Swing Application Framework resource map for this class, keyed by
      // component name plus ".background".
      ResourceMap resourceMap = Application.getInstance(FleppoPlayerApp.class).getContext().getResourceMap(YesNoButton.class);
      this.pnlYes.setBackground(resourceMap.getColor("pnlYes.background")); 
      this.pnlYes.setName("pnlYes");
      this.pnlYes.setOpaque(false);

      this.pnlYes.setLayout(new BorderLayout());
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.ipadx = 2;
      gridBagConstraints.ipady = 2;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      add(this.pnlYes, gridBagConstraints);

      this.pnlBlack.setBackground(resourceMap.getColor("pnlBlack.background")); // NOI18N
      this.pnlBlack.setMaximumSize(new Dimension(5, Short.MAX_VALUE));
      this.pnlBlack.setMinimumSize(new Dimension(2, 1));
      this.pnlBlack.setName("pnlBlack"); // NOI18N

      // The GroupLayout holds only gaps, so pnlBlack has no children and contributes just its
      // background color, with a preferred size of 2 wide by 20 high.
      GroupLayout pnlBlackLayout = new GroupLayout(this.pnlBlack);
      this.pnlBlack.setLayout(pnlBlackLayout);
      pnlBlackLayout.setHorizontalGroup(
         pnlBlackLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 2, Short.MAX_VALUE)
      );
      pnlBlackLayout.setVerticalGroup(
         pnlBlackLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints.weighty = 1.0;
      add(this.pnlBlack, gridBagConstraints);

      this.pnlNo.setName("pnlNo");
      this.pnlNo.setOpaque(false);

      this.pnlNo.setLayout(new BorderLayout());
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.ipadx = 2;
      gridBagConstraints.ipady = 2;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      add(this.pnlNo, gridBagConstraints);
   }
   
   //<editor-fold defaultstate="collapsed" desc="Test">
   public static void main(String[] args){
      // Manual check: the green content pane shows through wherever the non-opaque widget paints
      // nothing, and each selection prints Yes or No.
      JFrame frame = new JFrame("Test");
      YesNoButton b = new YesNoButton();
      b.addStateChangedListener(new YesNoStateChangeListener()
      {
         public void OnYesSelected(YesNoButton source)
         {
            System.out.println("Yes");
         }
         
         public void OnNoSelected(YesNoButton source)
         {
            System.out.println("No");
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
