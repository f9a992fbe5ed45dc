/*
 * Draws an image scaled and aligned inside an area according to a style bit set.
 * calculateBufferSize picks the scaled size from the resize flags, and calculateOffset places it
 * by the alignment bits. paint uses both directly, or with caching on lets validateCache call
 * recreateCache, which renders the scaled buffer and stores its offset for later paints. Changing
 * the style clears the cache.
 */
package de.mimeren.tools.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class ImageScaler extends ImageDrawer {	
	public static final int ALIGNMENT_Y_TOP = 0;
	public static final int ALIGNMENT_Y_CENTER = 1;
	public static final int ALIGNMENT_Y_BOTTOM = 2;
	/**
	 * Style layout: low nibble is vertical alignment, next nibble horizontal alignment, and bits
	 * 0x200, 0x400 and 0x800 are the resize flags.
	 */
	public static final int ALIGNMENT_Y_MASK = 0x00F;
	
	public static final int ALIGNMENT_X_LEFT = 0x000;
	public static final int ALIGNMENT_X_MIDDLE = 0x010;
	public static final int ALIGNMENT_X_RIGHT = 0x020;
	public static final int ALIGNMENT_X_MASK = 0x0F0;
	
	public static final int RESIZE_FLAG_PROPORTIONAL = 0x200;
	public static final int RESIZE_FLAG_ALLOW_UPSCALING = 0x400;
	public static final int RESIZE_FLAG_ALLOW_DOWNSCALING = 0x800;
	public static final int RESIZE_MASK = 0x1E00;
	
	public static final int STYLE_CENTER = ALIGNMENT_Y_CENTER | ALIGNMENT_X_MIDDLE;
	public static final int STYLE_SHRINK = RESIZE_FLAG_ALLOW_DOWNSCALING | RESIZE_FLAG_PROPORTIONAL | STYLE_CENTER;
	public static final int STYLE_SCALE = RESIZE_FLAG_ALLOW_UPSCALING | RESIZE_FLAG_ALLOW_DOWNSCALING | STYLE_SHRINK;
	
	int style = 0;
	
	/**
	 * Set together with the cached buffer by recreateCache and nulled by invalidateCache, so it
	 * only holds a value meant for drawing while the cache is valid.
	 */
	protected Offset cachedOffset = Offset.ZERO;
	
	public ImageScaler(Image img, int style) {
		this(img, style, true);
	}

	public ImageScaler(Image img, int style, boolean caching) {
		super(img);
		setCaching(caching);
		setStyle(style);
	}
	
	public final void setStyle(int s){
		if(style==s)
			return;
		
		style = s;
		invalidateCache();
	}
	
	@Override
	protected void invalidateCache() {
		super.invalidateCache();
		cachedOffset = null;
	}
	
	public int getStyle(){
		return style;
	}
	
	/**
	 * Per-axis factors are area over image size, clamped to at most 1 without upscaling and at
	 * least 1 without downscaling; proportional takes the smaller so the whole image fits. E.g. a
	 * 200x100 image in 100x100 with STYLE_SHRINK: factors 0.5 and 1, proportional makes both 0.5,
	 * giving 100x50.
	 */
	protected Dimension calculateBufferSize(Dimension availableSpace) {
		double scaleFactorHorizontal = 1;
		double scaleFactorVertical = 1;
		
		scaleFactorHorizontal = (double)availableSpace.width / (double)getImage().getWidth(null);
		scaleFactorVertical = (double)availableSpace.height / (double)getImage().getHeight(null);
		
		if((getStyle() & RESIZE_FLAG_ALLOW_UPSCALING)==0){
			scaleFactorHorizontal = Math.min(1, scaleFactorHorizontal);
			scaleFactorVertical = Math.min(1, scaleFactorVertical);
		}
		if((getStyle() & RESIZE_FLAG_ALLOW_DOWNSCALING)==0){
			scaleFactorHorizontal = Math.max(1, scaleFactorHorizontal);
			scaleFactorVertical = Math.max(1, scaleFactorVertical);
		}
		if((getStyle() & RESIZE_FLAG_PROPORTIONAL)==RESIZE_FLAG_PROPORTIONAL){
			scaleFactorVertical = scaleFactorHorizontal = Math.min(scaleFactorHorizontal, scaleFactorVertical);
		}
		
		double bHeight = scaleFactorVertical * getImage().getHeight(null);
		// Rounded up but clamped to the area, so the buffer never exceeds it even when a factor
		// was held at 1.
		bHeight = Math.min(availableSpace.height, (int)Math.ceil(bHeight));
		
		double bWidth = scaleFactorHorizontal * getImage().getWidth(null);
		bWidth = Math.min(availableSpace.width, (int)Math.ceil(bWidth));
		
		return new Dimension((int)bWidth, (int)bHeight);
	}
	
	/**
	 * Centring halves the spare space, so the 100x50 buffer in 100x100 lands at (0, 25). Alignment
	 * values outside the three cases trip the assert when assertions are enabled and otherwise
	 * leave that coordinate 0.
	 */
	protected Offset calculateOffset(Dimension actualSize, Dimension bufferSize){
		int x=0, y=0;
		
		switch(getStyle() & ALIGNMENT_X_MASK){
			case ALIGNMENT_X_LEFT: x = 0; break;
			case ALIGNMENT_X_MIDDLE: x = (actualSize.width - bufferSize.width) / 2; break;
			case ALIGNMENT_X_RIGHT: x = actualSize.width - bufferSize.width; break;
			
			default:
				assert(false);
		}
		
		switch(getStyle() & ALIGNMENT_Y_MASK){
			case ALIGNMENT_Y_TOP: y = 0; break;
			case ALIGNMENT_Y_CENTER: y = (actualSize.height - bufferSize.height) / 2; break;
			case ALIGNMENT_Y_BOTTOM: y = actualSize.height - bufferSize.height; break;
		
			default:
				assert(false);
		}
		
		return new Offset(x, y);
	}
	
	public Offset getCachedOffset(){
		return cachedOffset;
	}
	
	public void paint(java.awt.Graphics gr, Dimension d, Component source){
		if(!isCaching()){
			Dimension targetSize = calculateBufferSize(d);
			Offset offset = calculateOffset(d, targetSize);
			ImageUtilities.scale(getImage(), gr, targetSize, offset, source);
		} else {
			validateCache(d, source);
			
			if(getCache().get()!=null)
				gr.drawImage(getCache().get(), cachedOffset.getLeft(), cachedOffset.getTop(), source);
		}
	}
	
	/**
	 * A BufferedImage source is scaled directly, and any other image is drawn scaled into a fresh
	 * ARGB buffer. The old buffer is flushed before it is replaced.
	 */
	protected void recreateCache(Dimension areaSize, Component source) {
		Dimension targetSize = calculateBufferSize(areaSize);

		BufferedImage newBuffer = null;
		
		if(getImage() instanceof BufferedImage){
			newBuffer = ImageUtilities.scale((BufferedImage)getImage(), targetSize, Offset.ZERO);
		} else {
			newBuffer = new BufferedImage(targetSize.width, targetSize.height, BufferedImage.TYPE_INT_ARGB);
			Graphics bufferGraphics = newBuffer.getGraphics();
			try {
				ImageUtilities.scale(getImage(), bufferGraphics, targetSize, Offset.ZERO, source);
			} finally {
				bufferGraphics.dispose();
			}
		}
	
		if(getCache()!=null && getCache().get()!=null)
			getCache().get().flush();
		setCache(newBuffer);
	
		cachedOffset = calculateOffset(areaSize, targetSize);
	}

	@Override
	public ImageDrawer instanciate(Image img) {
		return new ImageScaler(img, getStyle(), isCaching());
	}

	@Override
	public boolean isOpaque() {
		// Not opaque, since the scaled image may leave parts of the area uncovered.
		return false;
	}
}
