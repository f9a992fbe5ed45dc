package de.mimeren.tools;

import java.awt.Dimension;
import java.awt.Insets;

/**
 * Insets held as doubles, in the order of {@link Insets}: top, left, bottom, right.
 * A value below 1 is a fraction of the size it is laid out in (top and bottom of the height,
 * left and right of the width, so "10%" = 0.1), any other value is pixels.
 */
public class InsetsD {

    private final double top, left, bottom, right;

    public InsetsD(double all) {
        this(all, all);
    }

    /** Vertical (top and bottom) and horizontal (left and right) values. */
    public InsetsD(double vertical, double horizontal) {
        this(vertical, horizontal, vertical);
    }

    /** Top, left and right, bottom. */
    public InsetsD(double top, double horizontal, double bottom) {
        this(top, horizontal, bottom, horizontal);
    }

    public InsetsD(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public InsetsD(InsetsD other) {
        this(other.top, other.left, other.bottom, other.right);
    }

    public double getTop() {
        return top;
    }

    public double getLeft() {
        return left;
    }

    public double getBottom() {
        return bottom;
    }

    public double getRight() {
        return right;
    }

    /**
     * @return the insets in pixels for a component of the given size.
     */
    public Insets toInsets(Dimension size) {
        return new Insets(pixels(top, size.height), pixels(left, size.width),
                pixels(bottom, size.height), pixels(right, size.width));
    }

    private static int pixels(double value, int length) {
        return (int) Math.round(Math.abs(value) < 1 ? value * length : value);
    }
}
