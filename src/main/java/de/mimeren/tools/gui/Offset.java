package de.mimeren.tools.gui;

/**
 * Position of an image inside its area, in pixels.
 */
public class Offset {

    public static final Offset ZERO = new Offset(0, 0);

    public final int left;
    public final int top;

    public Offset(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }
}
