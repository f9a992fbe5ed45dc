/*
 * Stacks HTML-wrapped JLabels vertically in a BoxLayout. Each label has a black dot icon and a
 * 5-pixel strut below it, with one shared vertical glue kept last. On resize, the FontSizeScaler
 * recalculates its font and then the icons and label fonts are refreshed. Dot icons are cached by
 * pixel size in a static array shared by all instances. As a Scrollable, it follows the viewport
 * width and scrolls vertically in small fixed steps.
 */
package de.mimeren.fleppo.player.panel.elements;

import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.XLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Shows several items (strings) as a simple list. Line distances are set to a
 * constant value for a nice visual look, thus bigger font sizes will only
 * result in a bigger text (relative to the list size), not a different
 * distance between the text elements.
 * 
 */
public class SimpleList extends Panel implements Scrollable {

	private FontSizeScaler scaler;
	private Component glue;

	/**
	 * Cache of dot icons indexed by diameter in pixels; valid indexes are 0 to 15.
	 */
	private static ImageIcon[] imageBuffer = new ImageIcon[16];

	public SimpleList() {
		this(new FontSizeScaler());
	}

	public SimpleList(FontSizeScaler scaler) {
		glue = Box.createVerticalGlue();
		this.scaler = scaler;
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				OnResize();
			}
		});
	}

	/**
	 * The parameter means remove: true takes the trailing glue out, and false appends it.
	 */
	public void setGlue(boolean remove) {
		if (remove) {
			this.remove(glue);
		} else {
			this.add(glue);
		}
	}

	/**
	 * The scaler recalculates first so updateFontSize applies the new font. updateIcons sizes the
	 * dots from this panel's own font, not the scaler's.
	 */
	protected synchronized void OnResize() {
		scaler.recalcFontSize();
		updateIcons();
		updateFontSize();
		repaint();
	}

	/**
	 * Draws a black filled circle on a transparent size-by-size image once, then reuses it; size
	 * must lie within the 16-entry cache.
	 */
	private static ImageIcon getImageIcon(int size) {
		if (imageBuffer[size] == null) {
			BufferedImage im = new BufferedImage(size, size,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D) im.getGraphics();
			g2d.setColor(new Color(0, 0, 0, 0));
			g2d.fillRect(0, 0, size, size);
			g2d.setColor(Color.black);
			g2d.fillOval(0, 0, size, size);
			g2d.dispose();
			imageBuffer[size] = new ImageIcon(im);
		}
		return imageBuffer[size];
	}

	private void updateFontSize() {
		// Just set all font sizes
		for (Component c : getComponents()) {
			if (c instanceof JLabel) {
				((JLabel) c).setFont(scaler.getSizedFont());
			}
		}
	}

	private void updateIcons() {
		// The dot diameter is the panel font size minus 4, capped at 15 to fit the cache. For
		// example, a 12pt font gives an 8-pixel dot and a 24pt font gives 15.
		int newSize = Math.min(15, getFont().getSize() - 4);
		ImageIcon img = getImageIcon(newSize);
		for (Component c : getComponents()) {
			if (c instanceof JLabel) {
				((JLabel) c).setIcon(img);
			}
		}
	}

	public void addLine(String text) {
		JLabel label = new JLabel();
		// Wrapping the text in html makes the label render any HTML markup it contains.
		label.setText("<html><body>" + text + "</body></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		label.setIconTextGap(20);
		label.setHorizontalTextPosition(SwingConstants.RIGHT);
		label.setVerticalTextPosition(SwingConstants.CENTER);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setVerticalAlignment(SwingConstants.TOP);
		// The glue is removed and re-added so it stays below the new label and its strut, keeping
		// the items at the top.
		remove(glue);
		add(label);
		add(Box.createVerticalStrut(5));
		add(glue);
		// Only the icons are refreshed here; a new label keeps its own font until the next resize,
		// setFont or setFontSizeScaler.
		updateIcons();
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		// Set components's fonts accordingly
		for (Component c : getComponents()) {
			if (c instanceof JLabel) {
				((JLabel) c).setFont(f);
			}
		}
	}

	/**
	 * Replaces the scaler and applies its font at once, without recomputing the icons.
	 */
	public void setFontSizeScaler(FontSizeScaler scaler) {
		this.scaler = scaler;
		scaler.recalcFontSize();
		updateFontSize();
	}

	/**
	 * Sums the heights plus a 5-pixel gap each and takes the widest width, counting only XLabel
	 * children.
	 */
	public Dimension getPreferredSize2() {
		Dimension d = new Dimension();
		for (Component c : getComponents()) {
			if (c instanceof XLabel) {
				d.height += c.getHeight() + 5;
				d.width = Math.max(d.width, c.getWidth());
			}
		}
		return d;
	}

	/**
	 * Stand-alone check that prints a JLabel's preferred height and its ratio to the counter for
	 * fonts sized 10 to 19.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("test"); //$NON-NLS-1$
		JLabel label = new JLabel("Moin"); //$NON-NLS-1$
		frame.add(label);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
		float i = 10.0f;
		while (i < 20.0f) {
			label.setFont(label.getFont().deriveFont(i++));
			System.out.println(label.getPreferredSize().height + ", belongs to " //$NON-NLS-1$
					+ i + " : " + (label.getPreferredSize().height / i)); //$NON-NLS-1$
		}
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * Scrolls 3 pixels per unit and 8 per block, in either direction.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
			int direction) {
		return 3;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation,
			int direction) {
		return 8;
	}

	/**
	 * Follows the viewport width but not its height, so a tall list scrolls vertically.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
