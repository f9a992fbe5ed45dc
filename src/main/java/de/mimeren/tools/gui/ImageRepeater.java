package de.mimeren.tools.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * This class repeats a image over the whole painted area
 *
 */
public class ImageRepeater extends ImageDrawer {	
	
	public ImageRepeater(Image img) {
		this(img, true);
	}

	/**
	 * Creates an ImageRepeater which fills the area with the image specified through img.
	 * @param img
	 * @param caching whether the repeated image is cached
	 */
	public ImageRepeater(Image img, boolean caching) {
		super(img);
		setCaching(caching);
	}
	
	public void paint(java.awt.Graphics gr, Dimension d, Component source){
		if(!isCaching()){
			// Without caching, the image is repeated straight onto the target on every paint.
			ImageUtilities.repeat(getImage(), gr, d, source);
		} else {
			validateCache(d, source);
			if(getCache()!=null && getCache().get()!=null)
				gr.drawImage(getCache().get(), 0, 0, source);
		}
	}

	protected void recreateCache(Dimension size, Component c) {
		// An ARGB buffer the size of the whole area, so it can be drawn at 0,0 in a single call.
		BufferedImage newBuffer = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
	
		if(getCache()!=null && getCache().get()!=null)
			getCache().get().flush();
		setCache(newBuffer);
	
		Graphics g = newBuffer.getGraphics();
		ImageUtilities.repeat(getImage(), g, size, c);
		g.dispose();
	}

	@Override
	public ImageDrawer instanciate(Image img) {
		// The copy always caches, whatever this instance's setting is.
		return new ImageRepeater(img);
	}

	@Override
	public boolean isOpaque() {
		return true;
	}
}
