package de.mimeren.tools.gui.layouts;

import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.XLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;

/**
 * The purpose of this bin is to provide the possibility to center
 * a Component on a Parent Container.
 * <p>
 * In order to calculate the size of the Component correctly,
 * the component's Minimum Size, Maximum Size and preferred Size
 * are used. In case the preferred size lies between minimum and maximum
 * it will be used, in case it is smaller than the minimum the minimum
 * size will be used and in case it exceeds the maximum the maximum
 * size will be used instead.
 * <p>
 * for technical reasons, it must be noted that each item
 * will be encapsulated in a Bin and in order to retrieve the
 * embedded element take a look at {@link CenterContainer#getItem()}
 * <p>
 * It must be noted that this container can forward its own component
 * resize events to the embedded component. In case the embedded component
 * should receive these resize events, one can enforce the forwarding:
 *
 * <code>
 * CenterContainer c = new CenterContainer<JComponent>( component, true );
 * </code>
 *
 */
public class CenterContainer<T extends JComponent> extends LayoutContainer {

    /**
     * calculate correct dimension if it lies between MinimumSize and Maximumsize
     * @param c the desired component.
     * @return a reference to one of the component's size Dimension Objects
     */
    public static Dimension calculateDimension(Component c) {
        // The checks compare whole Dimensions, not single axes, and the minimum check runs first.
        // Example: preferred 50x200, minimum 100x100 and maximum 300x300 returns 100x100, dropping
        // the preferred height.
        Dimension min = c.getMinimumSize();
        Dimension max = c.getMaximumSize();
        Dimension pref = c.getPreferredSize();

        if ((pref.width < min.width) || (pref.height < min.height)) {
            return min;
        } else if ((pref.width > max.width) || (pref.height > max.height)) {
            return max;
        } else {
            return pref;
        }
    }

    /**
     * This constructor takes the {@code JComponent}
     * to be centered on this bin.
     * <p>
     * Any component must be assigned, otherwise
     * a {@code NullPointerException} will be thrown.
     *
     * @param c the component to be centered.
     */
    public CenterContainer(final T c) {
        super();
        setLayout(new LayoutManager() {
            // Reporting Integer.MAX_VALUE as both preferred and minimum size makes this container
            // ask for as much room as its parent will give.
            private Dimension d = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);

            @Override
            public void addLayoutComponent(String name, Component comp) {
            }

            @Override
            public void removeLayoutComponent(Component comp) {
            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                return d;
            }

            @Override
            public Dimension minimumLayoutSize(Container parent) {
                return d;
            }

            @Override
            public void layoutContainer(Container parent) {
                // Only the first child is laid out; an empty container is left alone.
                if (parent.getComponentCount() == 0) {
                    return;
                }

                Dimension s = parent.getSize();
                Dimension r = calculateDimension(parent.getComponent(0));
                Point p = new Point();
                // Centers the child. On any axis where the child is larger than this container, it
                // is pinned to 0 and cut to the container's size. Example: container 200x100 and
                // child 300x50 give location (0, 25) and size 200x50.
                p.x = (s.width - r.width) / 2;
                p.y = (s.height - r.height) / 2;
                if (p.x < 0) {
                    p.x = 0;
                    r.width = s.width;
                }
                if (p.y < 0) {
                    p.y = 0;
                    r.height = s.height;
                }
                parent.getComponent(0).setLocation(p);
                parent.getComponent(0).setSize(r);
            }
        });

        setItem(c);
    }

    public CenterContainer(T c, boolean enforceResizeListening) {
        this(c);
        dispatchResizeEvent(enforceResizeListening);
    }

    /**
     * Listener forwarding resize events of this container
     * to the embedded item, if enabled.
     */
    private ComponentListener listener;

    /**
     * retrieve the embedded component
     */
    public T getItem() {
        return item;
    }
    private T item;

    /**
     * Replaces every child with i. XLabel and SingleLineText items always get resize forwarding
     * switched on.
     */
    public final void setItem(T i) {
        item = i;
        removeAll();
        add(i);
        if (i instanceof XLabel || i instanceof SingleLineText) {
            dispatchResizeEvent(true);
        }
    }

    /**
     * A true call adds a listener only if none is attached yet, so a false call removes it.
     */
    public final void dispatchResizeEvent(boolean dispatch) {
        if (dispatch) {
            if (listener != null) {
                return;
            }
            addComponentListener(listener = new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    // The item is looked up at event time, so forwarding follows later setItem
                    // calls.
                    getItem().dispatchEvent(e);
                }
            });
        } else {
            if (listener != null) {
                removeComponentListener(listener);
                listener = null;
            }
        }
    }
}
