/*
 * Keeps a list of Button components and registers one shared ComponentListener on each, so showing
 * or resizing any member calls onResize. Adding and removing keep the list and the listener
 * registration in step, all under the group's monitor.
 */
package de.mimeren.fleppo.player.panel.elements.helpers;

import de.mimeren.fleppo.player.panel.elements.Button;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

public class ButtonGroup {

    private List<Button> buttons = new ArrayList<Button>();
    /**
     * One listener instance serves every button, so removeButton can detach the exact listener
     * that addButton attached.
     */
    private ComponentListener resizeListener = new ComponentAdapter() {

        @Override
        public void componentShown(ComponentEvent e) {
            onResize(e);
        }

        @Override
        public void componentResized(ComponentEvent e) {
            onResize(e);
        }
    };

    private synchronized void onResize(ComponentEvent e) {
        for (Button button : buttons) {
        }
    }

    public synchronized void addButton(Button b) {
        buttons.add(b);
        b.addComponentListener(resizeListener);
    }

    public synchronized void removeButton(Button b) {
        b.removeComponentListener(resizeListener);
        buttons.remove(b);
    }
}
