/*
 * Fills the upper area of the IsEqual layout with two sound buttons, one per item to compare,
 * loaded from the soundLeft and soundRight resources. enqueueChildSounds queues both sounds, left
 * first, so createChildPanel must have created the buttons before it is called.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.SoundButton;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.ogg.Sound;

/**
 * Variant of {@link IsEqual} in which the two items to compare are given as sounds.
 */
public class ListenIsEqual extends IsEqual {

   // fields:
   private SoundButton soundLeft;
   private SoundButton soundRight;

   @Override
   protected LayoutContainer createChildPanel() {
      LayoutContainer panel = super.createChildPanel();

      /* setup buttons for each of the upper choices */
      LayoutContainer expanel = new LayoutContainer(new ElementResources(resources,
            "expanel"));
      expanel.setLayout(FleppoLayout.splitHorizantally(2));
      Sound soundButtonLeft = resources.getSound("soundLeft.sound");
      Sound soundButtonRight = resources.getSound("soundRight.sound");
      soundLeft = new SoundButton(soundButtonLeft, SoundButton.AnimationType.SMILEY);
      soundRight = new SoundButton(soundButtonRight, SoundButton.AnimationType.SMILEY);
      expanel.add(soundLeft, "0,0");
      expanel.add(soundRight, "1,0");

      // Cell 0,0 is the upper two-thirds row that IsEqual leaves for subclass content.
      panel.add(expanel, "0,0");

      expanel.revalidate();

      return panel;
   }

   @Override
   public void enqueueChildSounds() {
      // The left item's sound plays before the right one.
      playerqueue.enqueueSound(soundLeft.getSound());
      playerqueue.enqueueSound(soundRight.getSound());
   }

}
