package de.mimeren.fleppo.player.panel.elements.other;

import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Places children by the bounds they had when added, scaled by the panel's current size against the
 * virtual size (1024x768 by default).
 */
public class FixedPositionPanel extends Panel {
	double scalingX = 1.0, scalingY = 1.0;
	Dimension virtualSize;
	
	/** Stores the fix properties of the children **/
	Map<Component, ComponentProperties> childrenProperties = new HashMap<Component, ComponentProperties>();
		
	public FixedPositionPanel() {
		addContainerListener(new ContainerListener() {
			@Override
			public void componentAdded(ContainerEvent e) {
				// The bounds are recorded here, so a child must be sized and positioned before it
				// is added. Later changes to the child are overwritten at the next rescale.
				childrenProperties.put(e.getChild(), new ComponentProperties(e.getChild()));				
				rescaleChild(e.getChild());
			}

			@Override
			public void componentRemoved(ContainerEvent e) {
				childrenProperties.remove(e.getChild());				
			}
		});
		
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				calculateScaling();
			}
		});
		
		// A new panel is 0x0, so both factors start at 0 and a child added before the first resize
		// is shrunk to 0x0.
		calculateScaling();
	}
	
	/** Sets the virtual size of the Panel and rescales all children. **/
	public void setVirtualSize(Dimension size) {
		virtualSize = size;
		calculateScaling();
		rescaleChildren();
	}
	
	/** Scales relative to the virtual size, or to 1024x768 if none is set. **/
	protected void calculateScaling() {
		double baseWidth = virtualSize != null ? virtualSize.width : 1024d;
		double baseHeight = virtualSize != null ? virtualSize.height : 768d;
		// Example: an 800x600 panel gives 0.78125 in both directions, so a 100x100 child at
		// (40,40) becomes 78x78 at (31,31).
		setScaling(getSize().width / baseWidth, getSize().height / baseHeight);
	}
	
	protected void rescaleChildren() {
		for(Component child : childrenProperties.keySet())
			rescaleChild(child);
	}
	
	protected void rescaleChild(Component child) {
		// Only children added through the container listener have properties; for any other
		// component this is null.
		ComponentProperties props = childrenProperties.get(child);
		child.setSize((int)((double)props.size.width * scalingX), (int)((double)props.size.height * scalingY));
		child.setLocation((int)((double)props.location.x * scalingX), (int)((double)props.location.y * scalingY));
	}
	
	protected void setScaling(double x, double y) {
		scalingX = x;
		scalingY = y;
		
		for(Component child : childrenProperties.keySet())
			rescaleChild(child);
	}
	
	/** Returns the size of the element on the panel with the specified virtual size **/
	public Dimension getAbsoluteSize(Dimension virtualSize) {
		// This uses the same truncating conversion as rescaleChild, so the results line up with
		// the placed children.
		return new Dimension((int)((double)virtualSize.width * scalingX), (int)((double)virtualSize.height * scalingY));
	}
	
	/** Returns the location of the element on the panel with the specified virtual location **/
	public Point getAbsoluteLocation(Point virtualLocation) {
		return new Point((int)((double)virtualLocation.x * scalingX), (int)((double)virtualLocation.y * scalingY));
	}
	
	class ComponentProperties {
		public Dimension size;
		public Point location;
		
		public ComponentProperties(Component c) {
			size = c.getSize();
			location = c.getLocation();
		}
	}
	
	public static void main(String[] args) {
		JFrame wnd = new JFrame();
		wnd.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}			
		});
		
		FixedPositionPanel panel = new FixedPositionPanel();
		JLabel l = new JLabel("Das ist ein sehr langer Text");
		l.setSize(100, 100);
		l.setLocation(40, 40);
		
		panel.add(l);
		
		wnd.getContentPane().add(panel);
		wnd.pack();
		wnd.setVisible(true);
	}
}
