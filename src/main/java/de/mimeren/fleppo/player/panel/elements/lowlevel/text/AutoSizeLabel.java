package de.mimeren.fleppo.player.panel.elements.lowlevel.text;

import java.awt.Font;
import java.util.EnumSet;

/**
 * The AutoSizeLabel is a Label, which can be used
 * and set to change its font size, when the
 * dimensions changed.
 */
@SuppressWarnings("serial")
public class AutoSizeLabel extends XLabel {

    /**
     * Enum with distinct values of scaling
     */
    public enum SCALE {

        UP, DOWN, ONCE;

        /**
         * Maps the deprecated bit flags: 1 is UP, 2 DOWN and 4 ONCE. For example, 3 gives UP and
         * DOWN, and 7 gives all three. Other bits are ignored.
         */
        public static EnumSet<SCALE> enumSetOf(int octal) {
            EnumSet<SCALE> scaling = EnumSet.noneOf(SCALE.class);
            if ((octal & SCALE_ONCE) > 0) {
                scaling.add(SCALE.ONCE);
            }
            if ((octal & SCALE_UP) > 0) {
                scaling.add(SCALE.UP);
            }
            if ((octal & SCALE_DOWN) > 0) {
                scaling.add(SCALE.DOWN);
            }
            return scaling;
        }
    }
    /**
     * No scaling of the label possible
     */
    @Deprecated
    private static final int SCALE_NONE = 0x0;
    /**
     * Set scaling of the label upwards
     */
    @Deprecated
    private static final int SCALE_UP = 0x1;
    /**
     * Set scaling of the label downwards
     */
    @Deprecated
    private static final int SCALE_DOWN = 0x2;
    /**
     * Set scaling of the label to both sides
     */
    @Deprecated
    private static final int SCALE_BOTH = 0x3;
    /**
     * Set scaling once<br>
     * This will scale the font size to the maximum possible size and then
     * do no further scaling ever.
     */
    @Deprecated
    private static final int SCALE_ONCE = 0x4;
    private EnumSet<SCALE> autoScaling = EnumSet.noneOf(SCALE.class);
    // remembers if it was applied automatically
    private boolean autoApplied = false;

    @Override
    public void setTextFont(Font font) {
        // Font changes are ignored while scaling is null, and after an automatic scale until the
        // next resize clears the flag.
        if (autoApplied || autoScaling == null) {
            return;
        }
        super.setTextFont(font);
        DoAutoscale();
    }

    /**
     * Creates an AutoSizeLabel with no automatic
     * scale on change. THIS MEANS THAT IT IS NOT
     * DEPENDING ON THE PANEL SIZE IT IS DRAWN ON!
     * Set the font for it so it will be visible and
     * best use scaling once if it is used in a panel!
     */
    public AutoSizeLabel() {
        this(EnumSet.noneOf(SCALE.class));
    }

    public AutoSizeLabel(EnumSet<SCALE> scaling) {
        setAutoScaling(scaling);
        setAlignmentY(CENTER_ALIGNMENT);
    }

    /**
     * Does autoscaling of the label.<br>
     * In most cases this command is called implicitly, due
     * to changes on the label size or font!
     */
    public void DoAutoscale() {
        float maxFontSize = getMaximumFontSize();
        // Float.MAX_VALUE marks an unknown size. Floats near that value are spaced far more than
        // 10 apart, so only the exact value matches. Returning here leaves ONCE pending.
        if (Math.abs(maxFontSize - Float.MAX_VALUE) < 10) {
            // no adjustings made, because size are unknown
            return;
        }
        boolean once = autoScaling.contains(SCALE.ONCE);
        // now set font
        if (getFont().getSize2D() > maxFontSize && autoScaling.contains(SCALE.DOWN)) {
            // A maximum of 0 is applied but not latched, so later setTextFont calls still take
            // effect.
            if (maxFontSize != 0) {
                autoApplied = true;
            }
            super.setFont(getFont().deriveFont(maxFontSize));
            revalidate();
            repaint();
        } else if (maxFontSize - getFont().getSize2D() > 1) {
            if (autoScaling.contains(SCALE.UP)) {
                if (maxFontSize != 0) {
                    autoApplied = true;
                }
                super.setFont(getFont().deriveFont(maxFontSize));
                revalidate();
                repaint();
            }
        }
        // ONCE allows one completed pass; clearing the set turns off all further scaling.
        if (once) {
            autoScaling.clear();
        }
    }

    /**
     * Called on component resize
     */
    @Override
    protected synchronized void OnResize() {
        super.OnResize();
        autoApplied = false;
        DoAutoscale();
    }

    /**
     * The set is stored as given, so clearing it for ONCE changes the caller's set.
     */
    public final void setAutoScaling(EnumSet<SCALE> val) {
        autoScaling = val;
    }

    public EnumSet<SCALE> getAutoScaling() {
        return autoScaling;
    }
}
