package de.mimeren.fleppo.player.panel.elements;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.helpers.MouseClick;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.PictureButton;
import de.mimeren.tools.gui.ImageDrawer;
import de.mimeren.tools.gui.ImageScaler;
import de.mimeren.tools.ogg.Sound;
import de.mimeren.tools.ogg.events.SoundAdapter;
import de.mimeren.tools.ogg.events.SoundEvent;
import de.mimeren.tools.ogg.events.SoundListener;

import java.awt.AWTError;
import java.awt.CardLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A simple "play this sound" button.
 * 
 */
public class SoundButton extends Element {

	/**
	 * Defines how the animation (moving in relation to the incoming sound) is
	 * done. Shall the smiley move or the little speaker beside it?
	 * 
	 */
	public enum AnimationType {
		/**
		 * The smiley moves on sound events.
		 */
		SMILEY,
		/**
		 * The little speaker itself moves on sound events.
		 */
		SPEAKER
	}

	private Sound sound;
	private PictureButton speaker, smiley;
	private AnimationType animationtype = AnimationType.SMILEY;
	private SoundListener sl = new SoundAdapter() {
		@Override
		public void soundStarted(SoundEvent event) {
			OnSoundStarted(event);
		}

		@Override
		public void soundFinished(SoundEvent event) {
			OnSoundFinished(event);
		}
	};
	private MouseListener ma = null;

	/**
	 * s must not be null. Both pictures go into the CardLayout, and the one added first, matching
	 * type, is the card shown.
	 */
	public SoundButton(Sound s, AnimationType type) {
		ElementResources res = new ElementResources(
				FleppoPlayerApp.getApplication().getDataFileManager()
						.getGlobalExerciseResources(), "soundButton"); //$NON-NLS-1$
		setResources(res);
		setLayout(new CardLayout());

		if (s == null) {
			throw new NullPointerException();
		}
		sound = s;

		// Since type is an enum, only null reaches this error.
		if (type != AnimationType.SMILEY && type != AnimationType.SPEAKER) {
			throw new AWTError("Wrong animation type specified!"); //$NON-NLS-1$
		}
		animationtype = type;

		// Set up internal components
		smiley = new PictureButton(res, "icon"); //$NON-NLS-1$
		smiley.setStyle(2577);
		speaker = new PictureButton(res, "speaker-icon"); //$NON-NLS-1$
		speaker.setStyle(2577);

		// Attach sound and mouse listeners while this button has an ancestor
		this.addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				OnAncestorAdded(event);
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
				OnAncestorRemoved(event);
			}
		});

		// Add both possible components (either can be selected later)
		if (type == AnimationType.SMILEY) {
			add(smiley, "smiley"); //$NON-NLS-1$
			add(speaker, "speaker"); //$NON-NLS-1$
		} else {
			add(speaker, "speaker"); //$NON-NLS-1$
			add(smiley, "smiley"); //$NON-NLS-1$
		}
		setToolTipText("Soundausgabe bei Klick"); //$NON-NLS-1$
	}

	@Override
	protected ImageDrawer createBackgroundDrawer(Image backgroundimage) {
		return new ImageScaler(backgroundimage, 3601);
	}

	@SuppressWarnings("unused")
	private Element getPanel() {
		return this;
	}

	/**
	 * Gets the sound object associated with this button.
	 * 
	 * @return The sound
	 */
	public Sound getSound() {
		return sound;
	}

	private void OnAncestorAdded(@SuppressWarnings("unused") AncestorEvent event) {
		sound.addSoundListener(sl);
		// A single MouseClick instance serves both pictures, so removing ma detaches both. Each
		// addition creates a new one.
		speaker.addMouseListener(ma = new MouseClick(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				OnMouseClicked(e);
			}
		}));
		smiley.addMouseListener(ma);
	}

	private void OnAncestorRemoved(@SuppressWarnings("unused") AncestorEvent event) {
		sound.removeSoundListener(sl);
		speaker.removeMouseListener(ma);
		smiley.removeMouseListener(ma);
	}

	private void OnMouseClicked(MouseEvent event) {
		int offset = 0;
		// Radius is the smallest of the clicked picture's size and its image size. The centre
		// comes from this button's size. With an 80x80 picture, a 64x64 image and a click at
		// (10,10): 900+900=1800 ≤ 4096, so it plays.
		final int radius = Math.min(
				Math.min(event.getComponent().getSize().height, event
						.getComponent().getSize().width),
				Math.min(((PictureButton) event.getComponent()).getDrawer()
						.getImage().getHeight(null), ((PictureButton) event
						.getComponent()).getDrawer().getImage().getWidth(null)))
				+ offset;
		final int radiussquare = radius * radius;
		final int cx = getSize().width / 2;
		final int cy = getSize().height / 2;
		if (((event.getX() - cx) * (event.getX() - cx)) + ((event.getY() - cy) * (event.getY() - cy)) <= radiussquare) {
			// The element click is reported before playback starts.
			onElementClicked();
			sound.play();
		}
	}

	private void OnSoundStarted(SoundEvent event) {
		if (animationtype == AnimationType.SMILEY) {
			smiley.startAnimation();
		} else {
			speaker.startAnimation();
		}
	}

	private void OnSoundFinished(SoundEvent event) {
		if (animationtype == AnimationType.SMILEY) {
			smiley.stopAnimation();
			// Repaint so the stopped picture is drawn in its resting state.
			smiley.repaint();
		} else {
			speaker.stopAnimation();
			speaker.repaint();
		}
	}

	/**
	 * Tells this button to add the event to the sound. This will trigger the
	 * button's animation if someone plays the sound.
	 * 
	 * @param s the sound to listen to
	 */
	public void registerSound(Sound s) {
		// The same listener can follow several sounds, so any of them animates this button.
		s.addSoundListener(sl);
	}

	/**
	 * Tells this button to remove itself from the list of sound event listeners
	 * of s. The button's animation will then no longer be triggered when
	 * someone plays the sound.
	 * 
	 * @param s the sound to stop listening to
	 */
	public void unregisterSound(Sound s) {
		s.removeSoundListener(sl);
	}

}
