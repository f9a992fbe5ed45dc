package de.mimeren.fleppo.player.panel.elements.lowlevel;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.gui.ImageDrawer;
import de.mimeren.tools.gui.ImageRepeater;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The standard InsetD supporting panel, which is capable of displaying a background image.
 */
public class Panel extends JPanel {
	/**
	 * Element that draws the background image.
	 */
	protected ImageDrawer bgDrawer;

	private InsetsD relMargin;
	private Insets absMargin;
	private Border marginBorder;
	private Border origBorder;
	private ElementResources resources;
	/**
	 * Alpha 0; a null background is replaced by this color.
	 */
	public static final Color COLOR_TRANSPARENT = new Color(0, 0, 0, 0);

	public Panel() {
		this((LayoutManager) null);
	}

	public Panel(LayoutManager mgr) {
		super(mgr);
		setBackground(COLOR_TRANSPARENT);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// The margin is relative to the panel size, so it must be recomputed on every
				// resize.
				if (relMargin != null)
					recalcMargin();
			}
		});
	}

	public Panel(ElementResources res) {
		this((LayoutManager) null);
		setResources(res);
	}

	/**
	 * @return Container for background-, background-image and margin-values of this panel.
	 * 
	 * @see ElementResources
	 */
	public ElementResources getResources() {
		return resources;
	}

	/**
	 * A null resources clears the color, the background image and the margin.
	 */
	public void setResources(ElementResources resources) {
		this.resources = resources;
		setBackground(resources == null ? null : resources.getColor("background-color"));
		setBackgroundImage(resources == null ? null : resources.getImage("background"));
		setMargin(resources == null ? null : resources.getInsetsD("margin"));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		// a non-opaque panel fills a partly transparent background itself
		if (!isOpaque() && getBackground() != null && getBackground().getAlpha() != 0) {
			Rectangle clip = g.getClipBounds();
			g.setColor(getBackground());
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		}
		if (getBackgroundImage() != null)
			bgDrawer.paint(g, getSize(), this);
	}

	/**
	 * @return Returns the current background source.
	 */
	public Image getBackgroundImage() {
		return ((bgDrawer == null) ? null : bgDrawer.getImage());
	}

	/**
	 * @return Returns the default background drawer instance.
	 */
	protected ImageDrawer createBackgroundDrawer(Image image) {
		return new ImageRepeater(image);
	}

	/**
	 * Must be called after any change to the background color or image, because opacity depends on
	 * both.
	 */
	protected void updateOpaque() {
		// a fully opaque background color makes the panel opaque
		if (getBackground() != null && getBackground().getAlpha() == 255)
			setOpaque(true);
		else
		// otherwise the background image decides
		if (getBackgroundImage() != null)
			setOpaque(bgDrawer.isOpaque());
		else
			// neither opaque color nor image
			setOpaque(false);
	}

	@Override
	public void setBackground(Color color) {
		// null means a transparent background
		if (color == null)
			color = COLOR_TRANSPARENT;
		super.setBackground(color);
		updateOpaque();
	}

	/**
	 * Sets the image to draw the background.
	 * 
	 * @param image
	 *            Image to draw or null.
	 */
	public void setBackgroundImage(Image image) {
		// The same image returns early. An existing drawer is reused, so a drawer from
		// createBackgroundDrawer keeps its type.
		if (getBackgroundImage() == image)
			return;

		if (image == null)
			bgDrawer = null;
		else if (bgDrawer == null)
			bgDrawer = createBackgroundDrawer(image);
		else
			bgDrawer.setImage(image);

		updateOpaque();
		repaint();
	}

	public void setMargin(InsetsD insets) {
		relMargin = (insets == null) ? null : new InsetsD(insets);
		recalcMargin();
	}

	public Insets getMargin() {
		return absMargin;
	}

	/**
	 * The border is used internally to combine the normal border with the
	 * margin. Hence, this method is deprecated.
	 * 
	 * @see #setNormalBorder
	 */
	@Override
	@Deprecated
	public void setBorder(Border border) {
		super.setBorder(border);
	}

	/**
	 * Inner border of this panel, defined by the user. It is combined with the
	 * margin border.
	 * 
	 * @param b Border to set.
	 */
	public void setNormalBorder(Border b) {
		origBorder = b;
		refreshBorder();
	}
	
	public Border getNormalBorder() {
		return origBorder;
	}

	/**
	 * The border is replaced only when the absolute margin actually changed. The reference check
	 * also covers both values being null.
	 */
	private void recalcMargin() {
		Insets abs = relMargin == null ? null : relMargin.toInsets(getSize());
		if (abs == absMargin || (abs != null && abs.equals(absMargin)))
			return;
		absMargin = abs;
		marginBorder = absMargin == null ? null : new EmptyBorder(absMargin);
		refreshBorder();
	}

	private void refreshBorder() {
		// set given border
		if (origBorder != null) {

			// combine new borders (="margins") with original border
			if (marginBorder != null)
				super.setBorder(BorderFactory.createCompoundBorder(marginBorder, origBorder));
			else
				super.setBorder(origBorder);

			// no original border set, lets set the new border
		} else {
			super.setBorder(marginBorder);
		}
	}
}
