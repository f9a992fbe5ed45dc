package de.mimeren.fleppo.player.panel.elements.helpers;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;

import java.awt.LayoutManager;

/**
 * Internal component for holding other components in form of a layout.
 */
public class LayoutContainer extends Panel {

    /**
     * Every constructor only hands on to the matching Panel constructor; this class adds no state
     * of its own.
     */
    public LayoutContainer(LayoutManager l) {
        super(l);
    }

    public LayoutContainer(ElementResources resources) {
        super(resources);
    }
    
    public LayoutContainer() {
        super();
    }
}
