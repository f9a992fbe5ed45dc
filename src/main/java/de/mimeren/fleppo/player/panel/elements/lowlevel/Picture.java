package de.mimeren.fleppo.player.panel.elements.lowlevel;

import de.mimeren.tools.gui.ImageDrawer;
import de.mimeren.tools.gui.ImageScaler;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A container that draws a given image.
 */
public class Picture extends JPanel {
	private String description = "";
	private ImageDrawer drawer;
	
	public Picture() {
		setOpaque(false);
	}
	
	public void setDescription(String s) {
		description = s;
	}
	public String getDescription() {
		return description;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// Nothing is drawn when there is no drawer or it has no image.
		super.paintComponent(g);
		if (getDrawer() != null && getDrawer().getImage() != null)
			getDrawer().paint(g, getSize(), this);
	}

	/**
	 * @return Drawer drawing the picture/icon.
	 */
	public ImageDrawer getDrawer() {
		return drawer;
	}

	/**
	 * Sets the drawer that can draw the picture/icon on call.
	 * 
	 * @param d
	 *            Drawer to draw.
	 */
	public void setDrawer(ImageDrawer d) {
		// The same drawer returns early and skips the relayout and repaint.
		if (drawer == d)
			return;

		drawer = d;
		setPreferredSize();
		// invalidate parental layout if size changed
		invalidate();
		// repaint us
		repaint();
	}

	/**
	 * At least 10x10. Image.getWidth returns -1 while the size is unknown, so Math.max then keeps
	 * 10.
	 */
	protected void setPreferredSize() {
		Dimension size = new Dimension(10, 10);
		if (getDrawer() != null && getDrawer().getImage()!=null){
		        size.width = Math.max(size.width,getDrawer().getImage().getWidth(this));
		        size.height = Math.max(size.height,getDrawer().getImage().getHeight(this));
		}
		setPreferredSize(size);
		// limit the size unless the scaler may stretch
		if (getDrawer() instanceof ImageScaler) {
			// React to the style flags
			if ((((ImageScaler)getDrawer()).getStyle() & 0x400) == 0)
				setMaximumSize(size);
			if ((((ImageScaler)getDrawer()).getStyle() & 0x800) == 0)
				setMinimumSize(size);
		}
	}

}
