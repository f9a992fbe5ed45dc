package de.mimeren.fleppo.player.panel.elements.lowlevel;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.tools.gui.ImageDrawer;
import de.mimeren.tools.gui.ImageScaler;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A button showing an image, with optional hover image and animation.
 */
public class PictureButton extends Element {
	private ImageScaler normalImage = new ImageScaler(null, 17);
	private ImageScaler hoverImage = new ImageScaler(null, 17);

	private ImageScaler[] animationImages;
	private Timer animationTimer = null;
	private int animationDelay = 250;
	private int animationIndex = 0;

	/**
	 * Constructor with image.
	 * 
	 * @param icon
	 *            Image to show.
	 */
	public PictureButton(Image icon) {
		setIcon(icon);

		// Removal from the hierarchy stops the timer, so its thread does not keep repainting a
		// detached button.
		addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
				stopAnimation();
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}
		});
	}

	/**
	 * Contructor with icon and hover image.
	 * 
	 * @param icon
	 *            Image to show, if the mouse is not above the component.
	 * @param iconHover
	 *            Image to show, if the mouse is above the component.
	 */
	public PictureButton(Image icon, Image iconHover) {
		this(icon);
		if (iconHover != null)
			setHoverImage(iconHover);
	}

	public PictureButton(ElementResources res) {
		this(res, "icon");
	}

	public PictureButton(ElementResources res, String style) {
		// Frames come from the same style key. An empty or null frame list leaves the button
		// without animation.
		this(res.getImage(style, null), res.getImage(style, "hover"));
		setAnimationIcons(res.getImages(style, null));
	}

	/**
	 * Constructor with a filename that may have a "..._hover.ext" counterpart.
	 * 
	 * @see #PictureButton(Image, Image)
	 * @param icon
	 *            Name of the image files, must have a file extension so a
	 *            "..._hover.ext" hover counterpart can be found.
	 */
	public PictureButton(String icon) throws IOException {
		// icon must contain a dot, otherwise lastIndexOf gives -1 and substring throws. Example:
		// "icons/ok.png" looks for "icons/ok_hover.png".
		this(ImageIO.read(new File(icon)));

		// try auto-load hover image
		File iconHoverFile = new File(icon.substring(0, icon.lastIndexOf(".")) + "_hover" + icon.substring(icon.lastIndexOf(".")));
		if (iconHoverFile.exists())
			setHoverImage(ImageIO.read(new File(iconHoverFile.getAbsolutePath())));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		ImageDrawer image;
		// Animation frames take precedence over the hover and normal images.
		ImageScaler[] frames = animationImages;
		if (isAnimationRunning() && frames != null)
			image = frames[animationIndex % frames.length];
		else
			image = isHover() && getHoverImage() != null ? hoverImage : normalImage;
		if (image != null)
			image.paint(g, getSize(), this);
	}

	/**
	 * The preferred size is the largest of the icon, hover and frame sizes, but at least 10x10.
	 */
	protected void setPreferredSize() {
		Dimension size = new Dimension(10, 10);
		if (getIcon() != null) {
			size.width = Math.max(size.width, getIcon().getWidth(this));
			size.height = Math.max(size.height, getIcon().getHeight(this));
		}
		if (getHoverImage() != null) {
			size.width = Math.max(size.width, getHoverImage().getWidth(null));
			size.height = Math.max(size.height, getHoverImage().getHeight(null));
		}
		if (getAnimationImages() != null)
			for (int i = 0; i < getAnimationImages().length; i++) {
				size.width = Math.max(size.width, animationImages[i].getImage().getWidth(this));
				size.height = Math.max(size.height, animationImages[i].getImage().getHeight(this));
			}
		setPreferredSize(size);
	}

	/**
	 * @return Returns the current button background icon source.
	 */
	public Image getIcon() {
		return normalImage.getImage();
	}

	/**
	 * Sets a new button background image.
	 * 
	 * @param icon
	 *            Image to show under the component.
	 */
	public final void setIcon(Image icon) {
		normalImage.setImage(icon);
		setPreferredSize();
	}

	/**
	 * @return Returns the current button hover background image source.
	 */
	public Image getHoverImage() {
		return hoverImage.getImage();
	}

	/**
	 * Sets a new button hover background image.
	 * 
	 * @param icon
	 *            Image to show under the component.
	 */
	public final void setHoverImage(Image icon) {
		hoverImage.setImage(icon);
		setPreferredSize();
	}

	public int getStyle() {
		return normalImage.getStyle();
	}

	/**
	 * New frames from setAnimationIcons take the style of normalImage, so they match a style set
	 * earlier.
	 */
	public void setStyle(int style) {
		normalImage.setStyle(style);

		if (hoverImage != null)
			hoverImage.setStyle(style);
		if (animationImages != null)
			for (ImageScaler img : animationImages)
				img.setStyle(style);
	}

	/**
	 * Sets the image list for the button animation.
	 * 
	 * @param icon
	 *            Image array to be used as animation frames.
	 */
	public final void setAnimationIcons(Image[] icon) {
		if (icon == null || icon.length == 0) {
			animationImages = null;
			return;
		}
		animationImages = new ImageScaler[icon.length];
		for (int i = 0; i < icon.length; i++)
			animationImages[i] = new ImageScaler(icon[i], getStyle());
		setPreferredSize();
	}

	/**
	 * @return Returns the current button animation images source.
	 * 
	 * @see #setAnimationIcons
	 */
	public Image[] getAnimationImages() {
		if (animationImages == null)
			return null;
		Image retVal[] = new Image[animationImages.length];
		for (int i = 0; i < animationImages.length; i++)
			retVal[i] = animationImages[i].getImage();
		return retVal;
	}

	/**
	 * Returns the time of displaying one button animation frame.
	 */
	public int getAnimationDelay() {
		return animationDelay;
	}

	/**
	 * Sets the time of displaying one button animation frame.
	 */
	public void setAnimationDelay(int millis) {
		this.animationDelay = millis;
	}

	/**
	 * @return Returns true, if the button animation is running.
	 */
	public boolean isAnimationRunning() {
		return animationTimer != null;
	}

	/**
	 * The index resets first; with no frames the timer is not started. The first step comes after
	 * one delay.
	 */
	public void startAnimation() {
		stopAnimation();
		animationIndex = 0;
		if (animationImages == null)
			return;
		animationTimer = new Timer();
		// Runs on the timer thread. Example: with 3 frames the index goes 0, 1, 2, 0.
		animationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				ImageScaler[] frames = animationImages;
				if (frames != null)
					animationIndex = (animationIndex + 1) % frames.length;
				repaint();
			}
		}, getAnimationDelay(), getAnimationDelay());
	}

	public void stopAnimation() {
		if (animationTimer != null) {
			animationTimer.cancel();
			animationTimer.purge();
			animationTimer = null;
			repaint();
		}
	}
	
	public ImageDrawer getDrawer() {
		return normalImage;
	}
	/**
	 * d must be an ImageScaler, otherwise the cast throws ClassCastException.
	 */
	public void setDrawer(ImageDrawer d) {
		normalImage = (ImageScaler)d;
	}
}
