/*
 * Draws a clickable image map built from resources: a base image, with each button's rectangle
 * copied from an "active" image when enabled and from a "hover" image when under the mouse. The
 * layers are composed into an offscreen buffer the size of the base image. recreateBuffer rebuilds
 * it whenever the hovered area or the enabled set changes, and paintComponent draws it centred
 * with a red border around the hovered area. Mouse moves update hovered_area through markArea. A
 * release re-runs markArea and later passes that button's action string to every registered
 * ImageMapListener. setActiveButtons enables the buttons whose categories match the given roles.
 */
package de.mimeren.fleppo.player.panel.elements;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.helpers.ImageMapListener;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.tools.listeners.FleppoListeners;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.SwingUtilities;

public class SimpleImageMap extends Panel {

	/**
	 * Size of the normal image; it sets the buffer size and is used to centre the map in the
	 * panel.
	 */
	private Dimension mapModelSize;
	private Image mapModelBase;
	private Image mapModelActive;
	private Image mapModelHighlight;
	private Color backgroundColor;
	/**
	 * Offscreen composite of the background colour and the three images, redrawn by recreateBuffer
	 * and drawn as a whole in paintComponent.
	 */
	private BufferedImage buffer;

	/**
	 * The button arrays below run in parallel by button index and are all sized from the "button"
	 * count in the constructor.
	 */
	private Rectangle[] buttonAreas;
	private String[] buttonAction;
	private String[][] buttonCategories;
	private boolean[] buttonEnabled;
	/**
	 * Index of the enabled button under the mouse, or -1 when there is none.
	 */
	private int hovered_area = -1;
	private final FleppoListeners listeners = new FleppoListeners();

	/**
	 * Width in pixels of the red hover border for each button, 3 unless the resources give one.
	 */
	private int[] thickness;

	public SimpleImageMap(ElementResources resources) {
		super(resources);
		ElementResources modelres = new ElementResources(resources, "model"); //$NON-NLS-1$

		backgroundColor = modelres.getColor("background-color"); //$NON-NLS-1$
		mapModelBase = modelres.getImage("image", "normal"); //$NON-NLS-1$ //$NON-NLS-2$
		mapModelActive = modelres.getImage("image", "active"); //$NON-NLS-1$ //$NON-NLS-2$
		mapModelHighlight = modelres.getImage("image", "hover"); //$NON-NLS-1$ //$NON-NLS-2$
		// The buffer takes the normal image's size; the active and hover images are drawn at the
		// same origin, so anything beyond this size is cropped.
		mapModelSize = new Dimension(mapModelBase.getWidth(null),
				mapModelBase.getHeight(null));
		buffer = new BufferedImage(mapModelSize.width, mapModelSize.height,
				BufferedImage.TYPE_INT_BGR);

		int num = resources.getCount("button"); //$NON-NLS-1$
		buttonAreas = new Rectangle[num];
		buttonAction = new String[num];
		buttonCategories = new String[num][];
		buttonEnabled = new boolean[num];
		thickness = new int[num];

		for (int x = 0; x < num; x++) {
			ElementResources bres = new ElementResources(getResources(),
					"button[" + x + "]"); //$NON-NLS-1$ //$NON-NLS-2$

			// bounds is "x,y,width,height" in image coordinates, e.g. "10,20,50,30" spans (10,20)
			// to (60,50). Fewer than four parts throws ArrayIndexOutOfBoundsException, and a
			// non-number throws NumberFormatException.
			String[] bounds = bres.getString("bounds").split(","); //$NON-NLS-1$ //$NON-NLS-2$
			int[] ibounds = new int[4];
			for (int i = 0; i < 4; i++) {
				ibounds[i] = Integer.parseInt(bounds[i]);
			}
			buttonAction[x] = bres.getString("action"); //$NON-NLS-1$
			buttonAreas[x] = new Rectangle(ibounds[0], ibounds[1], ibounds[2],
					ibounds[3]);

			if (bres.hasProperty("thickness")) { //$NON-NLS-1$
				thickness[x] = bres.getInteger("thickness"); //$NON-NLS-1$
			} else {
				thickness[x] = 3;
			}

			// Categories are comma separated; null or empty gives an empty array, so
			// setActiveButtons will always disable that button.
			String cats = bres.getString("categories"); //$NON-NLS-1$
			if ((cats == null) || (cats.isEmpty())) {
				buttonCategories[x] = new String[0];
			} else {
				buttonCategories[x] = cats.split(","); //$NON-NLS-1$
			}

			// Every button starts enabled until setActiveButtons is called.
			buttonEnabled[x] = true;
		}

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				OnMouseMove(e);
			}
		});

		// Clicks are taken on mouse release, not through mouseClicked.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				OnMouseClicked(e);
			}
		});

		// Builds the first composite so the initial paint already shows the enabled areas.
		recreateBuffer();
	}

	public void addImageMapListener(ImageMapListener li) {
		synchronized (listeners) {
			listeners.add(ImageMapListener.class, li);
		}
	}

	public void removeImageMapListener(ImageMapListener li) {
		synchronized (listeners) {
			listeners.remove(ImageMapListener.class, li);
		}
	}

	/**
	 * The area is recomputed at the release point, so the action comes from where the mouse was
	 * released. A release outside every area or over a disabled button leaves hovered_area at -1
	 * and notifies no one.
	 */
	private void OnMouseClicked(MouseEvent e) {
		markArea(e);
		if ((hovered_area >= 0) && (hovered_area < buttonAction.length)) {
			// Capture the action now; the hovered area may change before the runnable executes
			final String action = buttonAction[hovered_area];
			// Listeners run later on the event dispatch thread, after the current mouse event has
			// been handled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (ImageMapListener li : listeners
							.getListeners(ImageMapListener.class)) {
						li.elementClicked(action);
					}
				}
			});
		}
	}

	private synchronized void OnMouseMove(MouseEvent e) {
		markArea(e);
	}

	private void markArea(MouseEvent e) {
		// Compute upper left corner of image model
		int xoffset = (getSize().width - mapModelSize.width) / 2;
		int yoffset = (getSize().height - mapModelSize.height) / 2;
		// Clamping to 0 pins the image to the top-left when the panel is smaller. For example,
		// panel width 500 and image width 300 give xoffset 100, while panel width 200 gives -50,
		// clamped to 0.
		xoffset = Math.max(0, xoffset);
		yoffset = Math.max(0, yoffset);

		int oldV = hovered_area;
		hovered_area = -1;
		for (int x = 0; x < buttonAreas.length; x++) {
			Rectangle r = buttonAreas[x];
			// The comparisons are strict, so points on a rectangle's edge count as outside. Where
			// areas overlap, the lowest index wins.
			if ((e.getPoint().x > r.x + xoffset)
					&& (e.getPoint().x < r.x + xoffset + r.width)
					&& (e.getPoint().y > r.y + yoffset)
					&& (e.getPoint().y < r.y + yoffset + r.height)) {
				hovered_area = x;
				break;
			}
		}
		// A disabled button is never hovered, so it gets no highlight, no border and no click.
		if (hovered_area >= 0 && (!buttonEnabled[hovered_area])) {
			hovered_area = -1;
		}
		// Rebuilds and repaints only when the hovered index changed, so moves inside one area
		// cause no redraw.
		if (hovered_area != oldV) {
			recreateBuffer();
			invalidate();
			repaint();
		}
	}

	/**
	 * Layers are drawn in this order: background fill, base image, the active image clipped to
	 * each enabled area, then the hover image clipped to the hovered area. Each clip is one pixel
	 * wider and taller than the rectangle so its right and bottom edges are included.
	 */
	private void recreateBuffer() {
		Graphics2D g2d = (Graphics2D) buffer.getGraphics();
		g2d.setColor(backgroundColor);
		g2d.fillRect(0, 0, mapModelSize.width, mapModelSize.height);
		g2d.drawImage(mapModelBase, 0, 0, this);
		for (int i = 0; i < buttonAreas.length; i++) {
			if (buttonEnabled[i]) {
				g2d.setClip(buttonAreas[i].x, buttonAreas[i].y,
						buttonAreas[i].width + 1, buttonAreas[i].height + 1);
				g2d.drawImage(mapModelActive, 0, 0, this);
			}
		}
		if (hovered_area >= 0) {
			g2d.setClip(buttonAreas[hovered_area].x, buttonAreas[hovered_area].y,
					buttonAreas[hovered_area].width + 1,
					buttonAreas[hovered_area].height + 1);
			g2d.drawImage(mapModelHighlight, 0, 0, this);
		}
		g2d.dispose();
	}

	/**
	 * A button is enabled when any of its categories appears in roles; a button with no categories
	 * ends up disabled.
	 */
	public void setActiveButtons(List<String> roles) {
		for (int i = 0; i < buttonCategories.length; i++) {
			buttonEnabled[i] = false;
			for (String s : buttonCategories[i]) {
				if (roles.contains(s)) {
					buttonEnabled[i] = true;
					break;
				}
			}
		}
		recreateBuffer();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Compute upper left corner of image model
		int xoffset = (getSize().width - mapModelSize.width) / 2;
		int yoffset = (getSize().height - mapModelSize.height) / 2;
		xoffset = Math.max(0, xoffset);
		yoffset = Math.max(0, yoffset);

		g.drawImage(buffer, xoffset, yoffset, this);

		// Draw red border around hovered region
		if (hovered_area >= 0) {
			// Draws thickness[hovered_area] nested outlines, each inset one more pixel per side.
			// For example, thickness 3 on a 50x30 area draws 50x30, 48x28 and 46x26 rectangles.
			g.setColor(Color.red);
			for (int z = 0; z < thickness[hovered_area]; z++) {
				g.drawRect(xoffset + buttonAreas[hovered_area].x + z, yoffset
						+ buttonAreas[hovered_area].y + z, -2 * z
						+ buttonAreas[hovered_area].width, -2 * z
						+ buttonAreas[hovered_area].height);
			}
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// The preferred size is the background image plus the insets, not the model image size.
		Dimension d = new Dimension();
		d.width = getInsets().left + getInsets().right
				+ getBackgroundImage().getWidth(null);
		d.height = getInsets().top + getInsets().bottom
				+ getBackgroundImage().getHeight(null);
		return d;
	}

	public void setSingleButton(Button button) {
		// Installs the inner layout, which places the child buttons relative to the centred map
		// image.
		setLayout(new SimpleImageMapLayout());
		this.add(button);
	}

	public void addButton(Button button) {
		this.add(button);
	}

	/**
	 * Puts the first child in a 100x60 box 120 pixels left of and 100 above the map's bottom-right
	 * corner, and a second child 70 pixels above it. For example, a 400x300 map in a 600x400 panel
	 * has offsets 100 and 50, giving the boxes at (380,250) and (380,180).
	 */
	private class SimpleImageMapLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			// Preferred and minimum sizes are both the model image size, or zero when there is no
			// base image.
			if (mapModelBase != null) {
				return new Dimension(mapModelSize.width, mapModelSize.height);
			} else {
				return new Dimension();
			}
		}

		public Dimension minimumLayoutSize(Container parent) {
			if (mapModelBase != null) {
				return new Dimension(mapModelSize.width, mapModelSize.height);
			} else {
				return new Dimension();
			}
		}

		public void layoutContainer(Container parent) {
			Component sizeComp = parent.getComponent(0);
			if (sizeComp == null) {
				return;
			}
			int xoffset = (getSize().width - mapModelSize.width) / 2;
			int yoffset = (getSize().height - mapModelSize.height) / 2;
			xoffset = Math.max(0, xoffset);
			yoffset = Math.max(0, yoffset);
			sizeComp.setBounds(xoffset - 120 + mapModelSize.width, yoffset - 100
					+ mapModelSize.height, 100, 60);
			sizeComp.invalidate();
			sizeComp.repaint();
			try {
				// Without a second child this throws ArrayIndexOutOfBoundsException, which is
				// caught so a single button still lays out.
				parent.getComponent(1).setBounds(sizeComp.getX(), sizeComp.getY() - 70,
						100, 60);
			} catch (ArrayIndexOutOfBoundsException e) {
				// Do nothing: there is only one button
			}
		}

	}

}
