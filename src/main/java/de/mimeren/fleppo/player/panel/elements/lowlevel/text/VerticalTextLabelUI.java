package de.mimeren.fleppo.player.panel.elements.lowlevel.text;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Draws a label's text turned by 90 degrees, clockwise or counter-clockwise.
 */
public class VerticalTextLabelUI extends BasicLabelUI {

    private final boolean clockwise;

    public VerticalTextLabelUI(boolean clockwise) {
        this.clockwise = clockwise;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        Dimension d = super.getPreferredSize(c);
        return new Dimension(d.height, d.width);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        JLabel label = (JLabel) c;
        String text = label.getText();
        if (text == null) {
            return;
        }
        FontMetrics fm = g.getFontMetrics(label.getFont());
        Insets in = c.getInsets();
        // the turned area: width and height swapped
        Rectangle view = new Rectangle(in.top, in.left,
                c.getHeight() - in.top - in.bottom, c.getWidth() - in.left - in.right);
        Rectangle icon = new Rectangle();
        Rectangle textR = new Rectangle();
        String clipped = layoutCL(label, fm, text, null, view, icon, textR);

        Graphics2D g2 = (Graphics2D) g.create();
        AffineTransform turn = g2.getTransform();
        if (clockwise) {
            turn.translate(c.getWidth(), 0);
            turn.rotate(Math.PI / 2);
        } else {
            turn.translate(0, c.getHeight());
            turn.rotate(-Math.PI / 2);
        }
        g2.setTransform(turn);
        g2.setFont(label.getFont());
        g2.setColor(label.getForeground());
        int y = textR.y + fm.getAscent();
        if (label.isEnabled()) {
            paintEnabledText(label, g2, clipped, textR.x, y);
        } else {
            paintDisabledText(label, g2, clipped, textR.x, y);
        }
        g2.dispose();
    }
}
