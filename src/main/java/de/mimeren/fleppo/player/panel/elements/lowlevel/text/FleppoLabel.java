/*
 * A Swing text component whose concrete kinds differ only in how paint picks the font size: a
 * plain label drawn with its current font, a downscaling label that shrinks the font only when the
 * text would overflow, and a full-scale label that always fills the space available. Callers get
 * instances only through the static factories, since the constructor is private and the subclasses
 * are nested. getNativeMaxFontSize derives the largest font that fits the inner area, recalcSizes
 * caches minimum and preferred sizes keyed on the font's hash, and getInsets adds the margin to
 * any border insets. Text, font or margin changes trigger a repaint or a re-measure.
 */
package de.mimeren.fleppo.player.panel.elements.lowlevel.text;

import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.NotImplementedException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * This is a label in a different way.
 * It contains different implementations, dependend
 * on the style you want to use.
 */
public abstract class FleppoLabel extends JComponent {

    public static enum HorizontalAlignment {

        Left, Center, Right
    }

    public static enum VerticalAlignment {

        Top, Middle, Bottom
    }
    /**
     * the actual text to be displayed
     */
    private String text;
    /**
     * the minimal size of the label
     */
    private Dimension minSize = new Dimension();
    /**
     * the prefered size of this label.
     */
    private Dimension prefSize = new Dimension(100, 100);
    /**
     * maximal size
     */
    private Dimension maxSize = new Dimension(Integer.MAX_VALUE,
            Integer.MAX_VALUE);
    /**
     * most recent fetched font size of the font used to render the text
     */
    private Font sizeFont = FontSizeScaler.getFleppoFont().deriveFont(12f);
    /**
     * if set, the label will not register clicks or moves for drag and drop. This
     * is usefully because the label might be put over buttons and other elements,
     * but should not interfere with those.
     */
    private boolean eventPermeable = true;
    /**
     * Extra inner spacing in fractional pixels; getInsets adds it on top of the border insets, so
     * it shrinks both the drawing area and the measured sizes.
     */
    private InsetsD margin = new InsetsD(0.0);
    /**
     * Bit flag read by SCALING.enumSetOf(int) to select UP.
     */
    @Deprecated
    private static final int SCALE_UP = 0x1;
    /**
     * Bit flag read by SCALING.enumSetOf(int) to select DOWN; a value of 3 sets both bits.
     */
    @Deprecated
    private static final int SCALE_DOWN = 0x2;

    /**
     * Private, so instances come only from the nested subclasses created by the factory methods;
     * starts with empty text and non-opaque.
     */
    private FleppoLabel() {
        super();
        this.text = "";
        this.setOpaque(false);
    }

    protected Font getSizeFont() {
        return sizeFont;
    }

    /**
     * If set, this label will not react to any mouse event. This might be used to
     * display information over normal buttons. Default is true!
     *
     * @param eventPermeable
     */
    public void setEventPermeable(boolean eventPermeable) {
        this.eventPermeable = eventPermeable;
    }

    /**
     * @return the text to display
     */
    public String getText() {
        return text;
    }

    /**
     * sets the label's text
     *
     * @param text string to display
     */
    public void setText(String text) {
        // A null text is stored as an empty string, so getText and the paint methods always get a
        // non-null String.
        if (text == null) {
            text = ""; // to prevent crash with nullpointers
        }
        this.text = text;
        // The cached sizes belong to the old text: measure again on the next request.
        lastFontHash = -1;
        this.repaint();
        return;
    }

    /**
     * @return a current copy of the margin.
     */
    public InsetsD getMargin() {
        return new InsetsD(margin);
    }

    /**
     * sets the margin inside label to make it shortly lower or higher
     *
     * @param newMargin
     */
    public void setMargin(InsetsD newMargin) {
        this.margin = new InsetsD(newMargin);
        this.repaint();
    }
    /**
     * Ratio of measured text height to font point size, computed once on the first call and then
     * shared by every label, since the field is static; -1 marks it as not yet measured.
     */
    private static float relationHeight = -1;

    /**
     * Returns the largest font size whose text fits the inner area, or 12 when there is no
     * Graphics. It starts from the smaller of a height bound (inner height divided by the height
     * ratio) and a width bound (inner width divided by 2.2), then lowers the size one point at a
     * time until stringWidth fits. For example, with an inner area of 220 by 44 and a ratio of
     * 1.1, the bounds are 40 and 100, so the search starts at 40.
     */
    private float getNativeMaxFontSize(Graphics compGraphics) {
        if (compGraphics == null) {
            return 12f;
        }
        float maxWidthRatio = 2.2f;
        float maxHeightRatio;
        // getSize returns a new Dimension, so subtracting the insets below does not alter the
        // component's own size.
        Dimension size = this.getSize();
        Insets i = this.getInsets();
        size.width -= i.left + i.right;
        size.height -= i.top + i.bottom;

        if (relationHeight < 0) {
            // Measured with the Graphics' current font and then divided by that font's size, so
            // the ratio does not depend on which size happened to be set.
            Rectangle2D heightRect = compGraphics.getFontMetrics().getStringBounds(
                    "!Ä,g", compGraphics);
            float f = (float) (heightRect.getHeight() / compGraphics.getFont().
                    getSize2D());
            relationHeight = f;
        }
        maxHeightRatio = (float) (relationHeight);

        float maxSize = Math.min((float) (size.getHeight() / maxHeightRatio),
                (float) (size.getWidth() / maxWidthRatio));

        // Width is measured with the component's own font at the candidate size, not with the
        // Graphics' font.
        int width = compGraphics.getFontMetrics(getFont().deriveFont(maxSize)).
                stringWidth(text);
        while (width > size.width) {
            maxSize--;
            width = compGraphics.getFontMetrics(getFont().deriveFont(maxSize)).
                    stringWidth(text);

        }
        return maxSize;
    }
    /**
     * Components registered here get the font the downscale label finally paints with, so they
     * match its size.
     */
    private List<JComponent> components = new LinkedList<JComponent>();

    public void addCopyFontSizeToComponent(JComponent c) {
        components.add(c);
    }
    /**
     * last known hash of the font
     *
     */
    private int lastFontHash = -1;

    /**
     * Measures the text with the metrics of getGraphics() and stores it, plus insets, as both
     * minimum and preferred size. It skips the work while the font's hash equals the cached one,
     * and returns without updating the hash when no Graphics is available, so the next call tries
     * again.
     */
    private void recalcSizes() {
        // we always need the max height and width for this text
        if (lastFontHash == sizeFont.hashCode()) {
            return;
        } else {
            Graphics g = getGraphics();
            if (g == null) {
                return;
            }

            lastFontHash = sizeFont.hashCode();
            Rectangle2D r2d = g.getFontMetrics().getStringBounds(text, g);
            Insets ins = this.getInsets();

            int height = (int) (+r2d.getHeight() + ins.top + ins.bottom);
            int width = (int) (r2d.getWidth() + ins.left + ins.right);
            this.minSize.height = height;
            this.minSize.width = width;
            // prefSize now refers to the same object as minSize; the getters hand out copies, so
            // callers cannot change either.
            prefSize = minSize;
        }

    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        // Keeping sizeFont in step changes the hash that recalcSizes compares, which forces a
        // re-measure on the next size request.
        this.sizeFont = f;
    }

    @Override
    public Dimension getMinimumSize() {
        // An explicitly set size from setMinimumSize takes precedence over the measured one.
        if (this.isMinimumSizeSet()) {
            return super.getMinimumSize();
        }
        this.recalcSizes();
        return new Dimension(this.minSize);
    }

    @Override
    public Dimension getPreferredSize() {
        if (this.isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        this.recalcSizes();
        return new Dimension(this.prefSize);
    }

    @Override
    public Dimension getMaximumSize() {
        if (this.isMaximumSizeSet()) {
            return super.getMaximumSize();
        }
        return new Dimension(this.maxSize);
    }

    /**
     * The int fields take the double margin by compound assignment, which truncates: a top margin
     * of 2.7 on a border top of 0 gives 2.
     */
    @Override
    public Insets getInsets() {
        int a = 0;
        Insets ins = new Insets(a, a, a, a);
        if (this.getBorder() != null) {
            ins = this.getBorder().getBorderInsets(this);
        }
        ins.bottom += margin.getBottom();
        ins.top += margin.getTop();
        ins.right += margin.getRight();
        ins.left += margin.getLeft();
        return ins;
    }

    @Override
    public boolean contains(Point p) {
        // With eventPermeable (true by default) both contains overloads report no hit, so mouse
        // events reach components underneath.
        if (this.eventPermeable) {
            return false;
        }
        return super.contains(p);
    }

    @Override
    public boolean contains(int x, int y) {
        if (this.eventPermeable) {
            return false;
        }
        return super.contains(x, y);
    }

    /**
     * Equality depends only on the exact runtime class and the text; font, size and colors are
     * ignored, and hashCode uses the same text so the two stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final FleppoLabel other = (FleppoLabel) obj;
        if ((this.text == null) ? (other.text != null) : !this.text.equals(other.text)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + (this.text != null ? this.text.hashCode() : 0);
        return hash;
    }

    /**
     * This enum represents the different kinds of scaling
     * for this fleppo label.
     *
     */
    public static enum SCALING {

        /**
         * Scales the label up
         */
        UP, /**
         * Scales the label down
         */
        DOWN;

        /**
         * Reads the two low bits of the argument: 1 gives UP, 2 gives DOWN, 3 gives both, and any
         * other bits are ignored.
         */
        public static EnumSet<SCALING> enumSetOf(int octal) {
            EnumSet<SCALING> scaling = EnumSet.noneOf(SCALING.class);
            if ((octal & SCALE_UP) > 0) {
                scaling.add(SCALING.UP);
            }
            if ((octal & SCALE_DOWN) > 0) {
                scaling.add(SCALING.DOWN);
            }
            return scaling;
        }

        /**
         * Accepts "UP", "DOWN" or "BOTH"; any other string, including null, gives an empty set.
         */
        public static EnumSet<SCALING> enumSetOf(String str) {
            if (UP.toString().equals(str)) {
                return EnumSet.of(UP);
            } else if (DOWN.toString().equals(str)) {
                return EnumSet.of(DOWN);
            } else if ("BOTH".equals(str)) {
                return EnumSet.of(UP, DOWN);
            }

            return EnumSet.noneOf(SCALING.class);
        }
    }

    /**
     * Returns a new text label for the given scaling
     */
    public static FleppoLabel newScaledLabel(EnumSet<SCALING> val, FontSizeScaler sizeScaler) {
        // An empty set gives a plain label, UP with DOWN gives a full-scale label, DOWN alone
        // gives a downscale label; UP alone matches no branch and ends in the RuntimeException
        // below.
        if (val.isEmpty()) {
            return newLabel();
        }
        if (val.contains(SCALING.UP) && val.contains(SCALING.DOWN)) {
            return newFullscaleLabel();
        }
        if (val.contains(SCALING.DOWN)) {
            if (sizeScaler == null) {
                sizeScaler = new FontSizeScaler();
            }
            return newDownscaleLabel(sizeScaler);
        }
        throw new RuntimeException("Given scaling is not supported!");
    }

    /**
     * Returns a simple label without any issues
     * @return the label!
     */
    public static FleppoLabel newLabel() {
        return new FleppoJLabel();
    }

    /**
     * Returns a downscaling text label
     */
    public static FleppoLabel newDownscaleLabel(final FontSizeScaler fontScaler) {
        // On every resize the scaler recomputes its size and the result goes through setFont,
        // which also updates the font used for measuring.
        final FleppoLabel lbl = new FleppoDownscaleLabel();
        lbl.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                fontScaler.recalcFontSize();
                lbl.setFont(fontScaler.getSizedFont());
            }
        });
        // Applies an initial font right away so the label has a size before its first resize
        // event.
        fontScaler.recalcFontSize();
        lbl.setFont(fontScaler.getSizedFont());
        return lbl;
    }

    /**
     * Returns a downscaling text label
     */
    public static FleppoLabel newDownscaleLabel(final FontSizeScaler fontScaler, HorizontalAlignment hAlign, VerticalAlignment vAlign) {
        // The cast holds because the single-argument factory always creates a
        // FleppoDownscaleLabel.
        FleppoDownscaleLabel lbl = (FleppoDownscaleLabel) newDownscaleLabel(fontScaler);
        lbl.setHorizontalAlignment(hAlign);
        lbl.setVerticalAlignment(vAlign);
        return lbl;
    }

    /**
     * Returns an up- and downscaling text label
     */
    public static FleppoLabel newFullscaleLabel() {
        return new FleppoFullscaleLabel();
    }

    /**
     * Small demo that shows a plain label with a 72-point font and a raised bevel border in a 200
     * by 200 frame.
     */
    public static void main(String[] args) {
        // Antialiasing properties are set before any Swing component is created, since Swing reads
        // them when it starts.
        System.setProperty("awt.useSystemAAFontSettings", "on");
        System.setProperty("swing.aatext", "true");
        final JFrame frm = new JFrame();
        frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        FleppoLabel l = FleppoLabel.newLabel();
        l.setText("Teeext");
        l.setBackground(Color.red);
        l.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        l.setFont(FontSizeScaler.getFleppoFont().deriveFont(72f));
        frm.getContentPane().add(l);
        frm.setSize(200, 200);
        // The frame is made visible on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                frm.setVisible(true);
            }
        });
    }

    private static class FleppoFullscaleLabel extends FleppoLabel {

        private FleppoFullscaleLabel() {
            super();
        }

        /**
         * Always draws at one point below the native maximum, whatever the current font, so the
         * text grows or shrinks with the component, centered both ways.
         */
        @Override
        public void paint(Graphics g) {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            float maxOutFontSize = super.getNativeMaxFontSize(g) - 1f;
            Font nativeFont = this.getSizeFont().deriveFont(maxOutFontSize);
            g.setFont(nativeFont);
            FontMetrics fm = g.getFontMetrics();
            Rectangle2D bounds = fm.getStringBounds(this.getText(), g);
            int left = (int) ((this.getWidth() - bounds.getWidth()) / 2.0);
            int top = (int) ((this.getHeight() - bounds.getHeight()) / 2.0);
            if (getBackground() != null && isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            g.setColor(getForeground());
            g.drawString(this.getText(), left, top + fm.getAscent());
            if (this.getBorder() != null) {
                this.getBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());
            }
        }

        @Override
        public void setBackground(Color bg) {
            super.setBackground(bg);
            // Only a fully opaque color makes the component opaque; a translucent or null
            // background leaves it non-opaque so its parent shows through.
            this.setOpaque(bg != null && bg.getAlpha() == 255);
        }
    }

    private static class FleppoDownscaleLabel extends FleppoLabel {

        private HorizontalAlignment hAlign = HorizontalAlignment.Center;
        private VerticalAlignment vAlign = VerticalAlignment.Middle;

        private FleppoDownscaleLabel() {
            super();
        }

        public void setHorizontalAlignment(HorizontalAlignment hAlign) {
            this.hAlign = hAlign;
            this.repaint();
        }

        public void setVerticalAlignment(VerticalAlignment vAlign) {
            this.vAlign = vAlign;
            this.repaint();
        }

        /**
         * Measures the text with the Graphics' current font first and keeps that font while the
         * text fits; only when centering would give a negative left or top, meaning overflow, does
         * it switch to one point below the native maximum and measure again.
         */
        @Override
        public void paint(Graphics g) {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            FontMetrics fm = g.getFontMetrics();
            Rectangle2D bounds = fm.getStringBounds(this.getText(), g);
            int left = (int) ((this.getWidth() - bounds.getWidth()) / 2.0);
            int top = (int) ((this.getHeight() - bounds.getHeight()) / 2.0);
            Font finalFont = g.getFont();
            if (left < 0 || top < 0) {
                float maxOutFontSize = super.getNativeMaxFontSize(g) - 1f;
                finalFont = this.getSizeFont().deriveFont(maxOutFontSize);
                g.setFont(finalFont);
                fm = g.getFontMetrics();
                bounds = fm.getStringBounds(this.getText(), g);
                left = (int) ((this.getWidth() - bounds.getWidth()) / 2.0);
                top = (int) ((this.getHeight() - bounds.getHeight()) / 2.0);
            }
            // Left and Top pin the text to the edge at 0; Bottom places it so that its measured
            // height ends at the bottom edge.
            if (HorizontalAlignment.Left == hAlign) {
                left = 0;
            } else if (HorizontalAlignment.Right == hAlign) {
                throw new NotImplementedException();
            }
            if (VerticalAlignment.Top == vAlign) {
                top = 0;
            } else if (VerticalAlignment.Bottom == vAlign) {
                top = (int) (this.getHeight() - bounds.getHeight());
            }
            // The font finally used is copied to every registered component on each paint.
            for (JComponent c : super.components) {
                c.setFont(finalFont);
            }
            Insets ins = this.getInsets();
            int height = (int) (bounds.getHeight() + ins.top + ins.bottom);
            int width = (int) (bounds.getWidth() + ins.left + ins.right);
            // Background and border cover only the box around the text plus insets, not the whole
            // component.
            if (getBackground() != null && isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(left - ins.left, top - ins.top, width, height);
            }
            g.setColor(getForeground());
            g.drawString(this.getText(), left, top + fm.getAscent());
            if (this.getBorder() != null) {
                this.getBorder().paintBorder(this, g, left - ins.left, top - ins.top, width, height);
            }
        }

    }

    private static class FleppoJLabel extends FleppoLabel {

        private FleppoJLabel() {
            super();
        }

        /**
         * Draws with whatever font the Graphics carries and never rescales, centering the text
         * within the component.
         */
        @Override
        public void paint(Graphics g) {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            FontMetrics fm = g.getFontMetrics();
            Rectangle2D bounds = fm.getStringBounds(this.getText(), g);
            int left = (int) ((this.getWidth() - bounds.getWidth()) / 2.0);
            int top = (int) ((this.getHeight() - bounds.getHeight()) / 2.0);

            // Unlike the other kinds, the background is filled whenever a color is set, without
            // checking isOpaque.
            if (getBackground() != null) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            g.setColor(getForeground());
            g.drawString(this.getText(), left, top + fm.getAscent());
            if (this.getBorder() != null) {
                this.getBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());
            }

        }

        @Override
        public void setBackground(Color bg) {
            super.setBackground(bg);
            this.setOpaque(bg != null && bg.getAlpha() == 255);
        }
    }
}
