package de.mimeren.fleppo.player.panel.elements.lowlevel;

import de.mimeren.fleppo.player.panel.elements.lowlevel.text.AutoSizeLabel;
import de.mimeren.tools.listeners.FleppoListeners;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.EnumSet;
import java.util.EventListener;

import javax.swing.SwingUtilities;

/**
 * Single line text Element, should be used for text.<br>
 * <br>
 * This text element can be auto scaled upwards and downwards.
 */
@SuppressWarnings("serial")
public class SingleLineText extends Element {

    /**
     * Event listener for the {@link SingleLineText}.
     */
    public static interface TextEventListener extends EventListener {

        /**
         * Called when the maximum font size of the text element changed.
         * @param element The text element
         * @param maxFontSize the maximum font size
         */
        void MaximumFontSize(Element element, float maxFontSize);
    }
    private AutoSizeLabel label;
    protected FontSizeScaler fontSizeScaler = new FontSizeScaler();
    private float lastKnownMaxFontSize = 0.0f;
    private Dimension lastKnownSize = new Dimension(0, 0);
    private FleppoListeners listeners = new FleppoListeners();

    public float getMaximumFontSize() {
        return label.getMaximumFontSize();
    }

    public void setAutoScaling(EnumSet<AutoSizeLabel.SCALE> scaling) {
        label.setAutoScaling(scaling);
    }

    public void DoAutoscale() {
        label.DoAutoscale();
    }

    /**
     * Runs one autoscale pass with the given scaling, then restores the previous set. The label
     * holds the given set during the pass, so if it contains ONCE, that set is the one cleared,
     * not the restored one.
     */
    public void DoAutoscale(EnumSet<AutoSizeLabel.SCALE> scaling) {
        EnumSet<AutoSizeLabel.SCALE> oldScaling = label.getAutoScaling();
        label.setAutoScaling(scaling);
        label.DoAutoscale();
        label.setAutoScaling(oldScaling);
    }

    public SingleLineText(FontSizeScaler fontSizeScaler) {
        this(EnumSet.noneOf(AutoSizeLabel.SCALE.class), fontSizeScaler);
    }

    public SingleLineText(EnumSet<AutoSizeLabel.SCALE> scaling) {
        this(scaling, new FontSizeScaler());
    }

    /**
     * Creates new Textlabel with no autoscaling
     */
    public SingleLineText() {
        this(new FontSizeScaler());
    }

    public SingleLineText(EnumSet<AutoSizeLabel.SCALE> scaling, FontSizeScaler fontSizeScaler) {
        setOpaque(false);
        // Reporting no point as inside keeps the label out of Swing's hit testing, so mouse events
        // go to this element rather than to the label covering it.
        label = new AutoSizeLabel(scaling) {

            @Override
            public boolean contains(int x, int y) {
                return false;
            }
        };
        this.setLayout(new BorderLayout());
        // Applying the font through setTextFont also starts an autoscale pass.
        label.setTextFont(fontSizeScaler.getSizedFont());
        this.add(label);
        // Replaces the default scaler created at the field, so all later resize and size calls use
        // this one.
        this.fontSizeScaler = fontSizeScaler;
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                OnResize();
            }
        });
    }

    /**
     * Only a size different from lastKnownSize recalculates the scaler and pushes its font to the
     * label.
     */
    protected synchronized void OnResize() {
        if (lastKnownSize.height != this.getSize().height || lastKnownSize.width != this.getSize().width) {
            this.fontSizeScaler.recalcFontSize();
            updateFontSize();
        }
    }

    /**
     * Fires only when the label's maximum font size differs from the last value seen. That value
     * starts at 0, so the first check fires for any other maximum. While no listener is registered
     * nothing is recorded.
     */
    protected void checkFontSizeChanged() {
        // only check if someone cares
        if (listeners.getListenerCount() == 0) {
            return;
        }
        if (label.getMaximumFontSize() != lastKnownMaxFontSize) {
            lastKnownMaxFontSize = label.getMaximumFontSize();
            fireMaximumFontSizeEvent(lastKnownMaxFontSize);
        }
    }

    /**
     * Creates new Textlabel with given text and no auto scaling.
     *
     * @param text
     */
    public SingleLineText(String text) {
        this();
        setText(text);
    }

    /**
     * The font is set first, so the check sees the label after the new font was applied.
     */
    private void updateFontSize() {
        label.setTextFont(fontSizeScaler.getSizedFont());
        checkFontSizeChanged();
    }

    /**
     * this sets the relative font size. It can be used to resize the label if
     * there is little space to draw in. For big fonts, you should think about
     * the auto scaling feature instead.
     *
     * @param size
     */
    public void setRelativeFontSize(double size) {
        this.fontSizeScaler.setRelativeFontSize(size);
        updateFontSize();
    }

    /**
     * this sets the fixed font size. It can be used to resize the label if there
     * is little space to draw in. For big fonts, you should think about the auto
     * scaling feature instead.
     *
     * @param size
     */
    public void setFontSize(double size) {
        this.fontSizeScaler.setFontSize(size);
        updateFontSize();
    }

    /**
     * Read from the label, so this reflects autoscaling, not just the scaler's setting.
     */
    public float getFontSize() {
        return label.getFont().getSize2D();
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setWrappingText(String text) {
        label.setWrappingText(text);
    }

    public String getText() {
        return label.getText();
    }

    public void setTextColor(Color color) {
        label.setForeground(color);
    }

    public void setDirection(int direction) {
        label.setDirection(direction);
    }

    public void setVerticalTextPosition(int vpos) {
        label.setVerticalTextPosition(vpos);
    }

    public int getVerticalTextPosition() {
        return label.getVerticalTextPosition();
    }

    public void setHorizontalTextPosition(int hpos) {
        label.setHorizontalTextPosition(hpos);
    }

    public int getHorizontalTextPosition() {
        return label.getHorizontalTextPosition();
    }

    public void setHorizontalAlignment(int align) {
        label.setHorizontalAlignment(align);
    }

    public int getHorizontalAlignment() {
        return label.getHorizontalAlignment();
    }

    public void setVerticalAlignment(int align) {
        label.setVerticalAlignment(align);
    }

    public int getVerticalAlignment() {
        return label.getVerticalAlignment();
    }

    public void setLabelFor(Component c) {
        label.setLabelFor(c);
    }

    @Override
    public String toString() {
        return label.getText();
    }

    @Override
    public Dimension getMinimumSize() {
        return label.getMinimumSize();
    }

    public void addTextEventListener(TextEventListener listener) {
        listeners.add(TextEventListener.class, listener);
    }

    public void removeTextEventListener(TextEventListener listener) {
        listeners.remove(TextEventListener.class, listener);
    }

    /**
     * Listeners run later on the event dispatch thread. The size is captured now, but the listener
     * list is read when the task runs.
     */
    private void fireMaximumFontSizeEvent(final float maxFont) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                for (TextEventListener listener : listeners.getListeners(TextEventListener.class)) {
                    listener.MaximumFontSize(SingleLineText.this, maxFont);
                }
            }
        });
    }
}
