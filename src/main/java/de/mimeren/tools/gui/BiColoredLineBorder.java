package de.mimeren.tools.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * Diese Klasse dient der Darstellung von Rahmen mit zwei Linien.
 *
 */
public class BiColoredLineBorder extends AbstractBorder {
	/**
	 * Both thicknesses are in pixels; their sum is the inset on every side.
	 */
	private int thicknessInner;	// DicK(i)e der inneren Linie
	private int thicknessOuter;	// DicK(o)e der äuﬂeren Linie

	private Color colorInner; 	// Farbe der inneren Linie
	private Color colorOuter; 	// Farbe der äuﬂeren Linie

	/**
	 * Erzeugt einen Rahmen mit zwei Linien in den Farben iC und oC mit den 
	 * Strichst‰rken iT und oT.
	 * @param iT DicK(i)e der inneren Linie
	 * @param oT DicK(o)e der äuﬂeren Linie
	 * @param iC Farbe der inneren Linie
	 * @param oC Farbe der äuﬂeren Linie
	 */
	public BiColoredLineBorder(int iT, int oT, Color iC, Color oC){
		thicknessInner = iT; 
		thicknessOuter = oT;
		
		colorInner = iC;
		colorOuter = oC;
	}

	/**
	 * Returns false, so Swing does not assume the border covers every pixel of its area.
	 */
	public boolean isBorderOpaque(){return false;}
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height){
		Graphics2D g2 = (Graphics2D)g;
		g2.translate(x, y);
		
		// The outer line is painted first and the inner one inside it, starting thicknessOuter in
		// from each edge. A null colour skips that line, but its thickness still counts in the
		// insets.
		if(colorOuter!=null){
			// äuﬂere Linie wird gezeichnet
			Rectangle2D[] rects = new Rectangle2D[4];

			rects[0] = new Rectangle2D.Double(0, 0, width, thicknessOuter);
			rects[1] = new Rectangle2D.Double(0, 0, thicknessOuter, height);
			rects[2] = new Rectangle2D.Double(0, height - thicknessOuter, width, thicknessOuter);
			rects[3] = new Rectangle2D.Double(width - thicknessOuter, 0, thicknessOuter, height);
	
			g2.setColor(colorOuter);
			for(Rectangle2D r:rects)
				g2.fill(r);
		}
		
		if(colorInner!=null){
			// innere Linie wird gezeichnet
			Rectangle2D[] rects2 = new Rectangle2D[4];
	
			rects2[0] = new Rectangle2D.Double(thicknessOuter, thicknessOuter, width - 2*thicknessOuter, thicknessInner); // oben
			rects2[1] = new Rectangle2D.Double(thicknessOuter, thicknessOuter, thicknessInner, height - 2*thicknessOuter); // links
			rects2[2] = new Rectangle2D.Double(thicknessOuter, height - thicknessInner-thicknessOuter, width - 2*thicknessOuter, thicknessInner); // unten
			rects2[3] = new Rectangle2D.Double(width - thicknessInner-thicknessOuter, thicknessOuter, thicknessInner, height - 2*thicknessOuter); // rechts
	
	
			g2.setColor(colorInner);
			for(Rectangle2D r2:rects2)
					g2.fill(r2);
		}
		g2.translate(-x, -y);
	}//paintBorder

	public Insets getBorderInsets(Component c){
		// Example: iT=2 and oT=3 give an inset of 5 on each side.
		int offset = thicknessInner+thicknessOuter;
		return new Insets(offset,offset,offset,offset);
	}
	public Insets getBorderInsets(Component c, Insets insets){
		int offset = thicknessInner+thicknessOuter;
		insets.bottom = insets.right = insets.top = insets.left = offset;
		return insets;
	}
}
