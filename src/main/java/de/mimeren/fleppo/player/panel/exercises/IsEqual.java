/*
 * Base for two-button equal-or-not exercises: the lower third holds a cross button and a check
 * button, and subclasses fill the upper two thirds at cell 0,0. A rightAnswer of "gleich" marks
 * the items as equal. In that case clicking the check button fires success and the cross fires
 * failure, and otherwise the reverse. showSolution animates a green border on the correct button,
 * and childReset stops that animation and restores the plain borders.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementListener;
import de.mimeren.fleppo.player.panel.exercises.animation.Animator;
import de.mimeren.fleppo.player.panel.exercises.animation.BorderAnimation;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.gui.layouts.FleppoLayout;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import info.clearthought.layout.TableLayout;

/**
 * This exercise lets the user choose whether two items are equal or not.
 */
public abstract class IsEqual extends BaseExercise {

   // fields:
   private Button left;
   private Button right;
   /**
    * True when rightAnswer is "gleich"; decides which button counts as correct.
    */
   private boolean isEqual;
   /**
    * Set by showSolution; childReset stops it when present.
    */
   private Animator aniGreenHover;

   @Override
   public void showSolution() {
      BorderAnimation Highlight_GREEN = new BorderAnimation(BorderAnimation.Highlight_GREEN,
            300L, 2100L);
      // Equal items make the check button the correct one, otherwise the cross button.
      if (isEqual) {
         aniGreenHover = new Animator(right);
         aniGreenHover.addAnimation(Highlight_GREEN);
         aniGreenHover.startAnimation();
      } else {
         aniGreenHover = new Animator(left);
         aniGreenHover.addAnimation(Highlight_GREEN);
         aniGreenHover.startAnimation();
      }
   }

   @Override
   protected LayoutContainer createChildPanel() {
      isEqual = rightAnswer.equals("gleich");

      LayoutContainer panel = new LayoutContainer();
      panel.setMargin(new InsetsD(20));
      // Rows: two thirds for subclass content, a 20-pixel gap, one third for the buttons.
      panel.setLayout(new TableLayout(new double[][] { { -1.0 }, { 2.0 / 3.0, 20, 1.0 / 3.0 } }));

      LayoutContainer images = new LayoutContainer();
      images.setLayout(FleppoLayout.splitHorizantally(3));
      left = new Button(new ElementResources(resources, "crossButton"));
      right = new Button(new ElementResources(resources, "checkButton"));

      final ElementListener el = new ElementAdapter() {
         @Override
         public void elementClicked(Element sender) {
            if (status != STAT_NULL) {
               return;
            }
            // Example: with rightAnswer "gleich", the check button fires success and the cross
            // fires failure. Clicks are ignored unless status is STAT_NULL.
            if (sender == left && isEqual || sender == right && !isEqual) {
               fireFailEvent();
            } else {
               fireSuccessEvent();
            }
         }
      };
      this.addAncestorListener(new AncestorListener() {
         @Override
         public void ancestorAdded(AncestorEvent event) {

         }

         @Override
         public void ancestorMoved(AncestorEvent event) {
         }

         // Detaches the click handler when the exercise leaves the hierarchy; ancestorAdded does
         // not attach it again.
         @Override
         public void ancestorRemoved(AncestorEvent event) {
            left.removeElementListener(el);
            right.removeElementListener(el);
         }
      });

      left.addElementListener(el);
      right.addElementListener(el);

      left.setMargin(new InsetsD(20));
      right.setMargin(new InsetsD(20));

      left.setNormalBorder(emptyBorder);
      right.setNormalBorder(emptyBorder);

      /* setup element border */
      left.setHoverBorder(selectedBorder);
      right.setHoverBorder(selectedBorder);

      images.add(left, "0,0");
      // Column 1 of the three stays empty as space between the buttons.
      images.add(right, "2,0");
      panel.add(images, "0,2");
      images.revalidate();

      return panel;
   }

   @Override
   protected void updateBorderStatus() {
   }

   @Override
   protected void childReset() {
      if (aniGreenHover != null) {
         aniGreenHover.stopAnimation();
      }
      right.setNormalBorder(emptyBorder);
      left.setNormalBorder(emptyBorder);
   }

   @Override
   protected void enqueueRightAnswerSound() {

   }

   @Override
   protected void SoundsStarted() {

   }

   @Override
   protected void SoundsFinished() {

   }
}
