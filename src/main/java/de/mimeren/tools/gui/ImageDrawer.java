/*
 * Base for drawers that paint one image into an area of a given size, optionally from a
 * pre-rendered copy held by a soft reference. A subclass's paint calls validateCache, which keeps
 * the copy while it exists and was made for the same size. Otherwise it clears the copy and, if
 * there is an image, calls recreateCache, which rebuilds it and stores it via setCache. Changing
 * the image or the caching flag clears the copy.
 */
package de.mimeren.tools.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.lang.ref.SoftReference;

public abstract class ImageDrawer {
	private String description = "";
	
	private Image image;
	private boolean useCache = true;
	private Dimension cachedSize = null;
	private SoftReference<Image> cachedImage = null;
	
	public ImageDrawer(Image img){
		super();
		setImage(img);
	}
	
	public void setDescription(String quelle){
		description = quelle;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setCaching(boolean c){
		if(useCache==c) return;
		
		useCache = c;
		invalidateCache();
	}
	
	public boolean isCaching(){
		return useCache;
	}
	
	protected void validateCache(Dimension size, Component c){
		if(isCacheValid(size))
			return;
		
		invalidateCache();
		if(image!=null){
			cachedSize = new Dimension(size);
			recreateCache(size, c);
		}
	}
	protected boolean isCacheValid(Dimension size){
		if(cachedImage==null)
			return false;
		
		// A copy dropped by the garbage collector counts as invalid and is rebuilt.
		return cachedImage.get()!=null && size.equals(cachedSize);
	}
	protected abstract void recreateCache(Dimension size, Component c);
	
	protected void invalidateCache(){
		if(cachedImage!=null && cachedImage.get()!=null)
			cachedImage.get().flush();
		
		cachedImage = null;
		cachedSize = null;
	}
	
	protected SoftReference<Image> getCache(){
		return cachedImage;
	}
	protected void setCache(Image img){
		cachedImage = new SoftReference<Image>(img);
	}
	
	public Dimension getCachedSize(){
		if(cachedImage==null)
			return null;
		
		if(cachedImage.get()==null)
			return null;
		
		// Size of the cached image itself, which may differ from the area size kept in cachedSize.
		return new Dimension(cachedImage.get().getWidth(null), cachedImage.get().getHeight(null));
	}
	
	public Image getImage(){
		return image;
	}
	public final void setImage(Image img){
		if(image==img)
			return;
		
		image = img;
		invalidateCache();
	}
	
	public abstract void paint(java.awt.Graphics gr, Dimension d, Component source);
	public abstract ImageDrawer instanciate(Image img);
	public abstract boolean isOpaque();
}
