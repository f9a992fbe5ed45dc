/*
 * Paints a border of one color whose outer edge fades to transparent. paintBorder splits the band
 * into four corner squares and four side strips. Each corner is filled with a radial gradient
 * centred on its inner corner point, and each side with a linear gradient running from the outer
 * edge inwards, all on a copy of the Graphics. The insets are the thickness on every side.
 */
package de.mimeren.tools.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.border.AbstractBorder;

public class GradientLineBorder extends AbstractBorder {
	private int thickness = 1;
	private Color color = null;
	
	
	public GradientLineBorder(int size, Color color) {
		super();
		
		this.thickness = size;
		this.color = color;
	}
	
	@Override
	public boolean isBorderOpaque() {		
		return false;
	}

	@Override
	public void paintBorder(Component c, Graphics g_, int x, int y, int width,
			int height) {
		
		// The copy keeps the paints set below off the caller's Graphics.
		Graphics2D g = (Graphics2D)g_.create();
		
		// rectangles:
		Shape tl, tr, bl, br, top, left, right, bottom;
		
		// Side strips span the length minus two corner squares, so the eight pieces tile the band
		// without overlap.
		tl = new Rectangle2D.Double(x, y, thickness, thickness);
		tr = new Rectangle2D.Double(x + width - thickness, y, thickness, thickness);
		bl = new Rectangle2D.Double(x, y + height - thickness, thickness, thickness);
		br = new Rectangle2D.Double(x + width - thickness, y + height - thickness, thickness, thickness);
		
		top = new Rectangle2D.Double(x + thickness, y, width - 2*thickness, thickness);
		left = new Rectangle2D.Double(x, y + thickness, thickness, height - 2*thickness);
		right = new Rectangle2D.Double(x + width - thickness, y + thickness, thickness, height - 2*thickness);
		bottom = new Rectangle2D.Double(x + thickness, y + height - thickness, width - 2*thickness, thickness);
		
		//gradient paints for corners:
		
		Color tr_ = new Color(0xFFFFFF, true);
		
		// Stops are solid color to 0.3 of the radius, then a fade to transparent white at
		// thickness/r = 1/sqrt(2), one thickness from the centre; e.g. thickness 4 gives r ≈ 5.66,
		// solid to about 1.7 px, clear at 4 px.
		float[] d = new float[]{0, 0.3f, ((float)thickness)/((float)Math.sqrt(thickness*thickness*2))};
		Color[] c_ = new Color[] {color, color, tr_};
		
		Point2D.Float ctl = new Point2D.Float(x + thickness, y + thickness);
		Point2D.Float ctr = new Point2D.Float(x + width-thickness, y + thickness);
		Point2D.Float cbl = new Point2D.Float(x + thickness, y + height-thickness);
		Point2D.Float cbr = new Point2D.Float(x + width-thickness, y + height-thickness);
		
		// Distance from the inner to the outer corner; with thickness 0 it is 0, which
		// RadialGradientPaint rejects.
		float r = (float)Math.sqrt(thickness*thickness*2);
		
		Paint gtl = new RadialGradientPaint(ctl, r, d, c_);
		Paint gtr = new RadialGradientPaint(ctr, r, d, c_);
		Paint gbl = new RadialGradientPaint(cbl, r, d, c_);
		Paint gbr = new RadialGradientPaint(cbr, r, d, c_);
		
		//gradient paints for sides:
		Paint gtop = new GradientPaint(x + thickness, y, tr_, x+thickness, y+thickness - (int)(r*d[1]), color, false);
		// Sides match the corners: the solid part at the inner edge is (int)(r*0.3) px, 1 for
		// thickness 4, then it fades out to the outer edge.
		Paint gleft = new GradientPaint(x, y + thickness, tr_, x+thickness - (int)(r*d[1]), y+thickness, color, false);
		Paint gbottom = new GradientPaint(x + thickness, y + height, tr_, x+thickness, y+height - thickness + (int)(r*d[1]), color, false);
		Paint gright = new GradientPaint(x + width, y + thickness, tr_, x+width-thickness  + (int)(r*d[1]), y+thickness, color, false);
		
		g.setPaint(gtl);
		g.fill(tl);
		g.setPaint(gtr);
		g.fill(tr);
		g.setPaint(gbl);
		g.fill(bl);
		g.setPaint(gbr);
		g.fill(br);
		
		g.setPaint(gtop);
		g.fill(top);
		g.setPaint(gleft);
		g.fill(left);
		g.setPaint(gbottom);
		g.fill(bottom);
		g.setPaint(gright);
		g.fill(right);
		
		g.dispose();
	}
	
	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(thickness, thickness, thickness, thickness);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		int i = thickness;
		insets.bottom = i; insets.right = i; insets.top = i; insets.left = i;
		return insets;
	}
}
