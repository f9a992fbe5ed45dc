/*
 * Wraps a MouseListener and reports a release as a click only when it falls inside the component's
 * bounds. Press, enter and exit events pass through unchanged, and the native mouseClicked event
 * is ignored.
 */
package de.mimeren.fleppo.player.panel.elements.helpers;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class MouseClick implements MouseListener {

    private final MouseListener listener;

    public MouseClick(MouseListener listener) {
        this.listener = listener;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.getComponent() != null) {
            Component c = e.getComponent();
            // Example: on a 100 by 40 component, a release at (50, 20) counts as a click, while
            // one at (120, 20) or (-3, 5) is dropped. An x equal to the width still counts.
            if (e.getX() < 0 || e.getY() < 0) {
                return;
            }
            if (e.getX() > c.getWidth() || e.getY() > c.getHeight()) {
                return;
            }

            listener.mouseClicked(e);
        } else {
            listener.mouseClicked(e);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        listener.mousePressed(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        listener.mouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        listener.mouseExited(e);
    }
}
