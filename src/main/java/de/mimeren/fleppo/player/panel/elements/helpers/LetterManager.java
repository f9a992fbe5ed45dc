/*
 * Keeps a group of Letter components at one shared size and one shared font size. Each added
 * Letter gets the group's current values and a shared listener. When a Letter reports its maximum
 * font size, the listener finds the smallest maximum across all Letters, raises it to at least 12,
 * stores it, and applies it to every Letter.
 */
package de.mimeren.fleppo.player.panel.elements.helpers;

import de.mimeren.fleppo.player.panel.elements.Letter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public class LetterManager {

    Dimension size;
    float fontSize;
    List<Letter> components = new ArrayList<Letter>();
    SingleLineText.TextEventListener letterListener = new SingleLineText.TextEventListener() {

        @Override
        public void MaximumFontSize(Element e, float size) {
            // Example: Letter maxima of 20, 15 and 30 yield 15, while maxima of 8 and 10 yield 8,
            // which the clamp below raises to 12.
            float fontSize = Float.MAX_VALUE;
            for (Letter c : components) {
                fontSize = Math.min(c.getMaximumFontSize(), fontSize);
            }
            // fontsize has a default lower limit
            fontSize = Math.max(12, fontSize);
            LetterManager.this.fontSize = fontSize;
            for (Letter c : components) {
                if (c.getFontSize() != fontSize) {
                    c.setFontSize(fontSize);
                    c.repaint();
                }
            }
        }
    };

    public LetterManager(Dimension size) {
        super();
        this.size = size;
        this.fontSize = 12;
    }

    public void add(Letter l) {
        components.add(l);
        l.addTextEventListener(letterListener);
        // A new Letter takes the group's current size and font size rather than keeping its own.
        l.setSize(getSize());
        l.setFontSize(getFontSize());
    }

    public void remove(Letter l) {
        l.removeTextEventListener(letterListener);
        components.remove(l);
    }

    /**
     * Detaches the listener from each Letter before clearing, so Letters that are no longer held
     * stop driving the group's font size.
     */
    public void removeAll() {
        for (Letter c : components) {
            c.removeTextEventListener(letterListener);
        }
        components.clear();
    }

    public void setSize(Dimension size) {
        this.size = size;
        for (Letter c : components) {
            c.setSize(size);
        }
    }

    public Dimension getSize() {
        return size;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        for (Letter c : components) {
            c.setFontSize(fontSize);
        }
    }

    public float getFontSize() {
        return fontSize;
    }
}
