/*
 * Holds an element's focus, hover, select and lock flags as bits of one int. Each flag is a
 * distinct power of two, so the flags can be set and cleared independently.
 */
package de.mimeren.fleppo.player.panel.elements.lowlevel;

public class ElementStatus {

    public static final int NORMAL = 0;
    public static final int FOCUS = 1 << 0;
    public static final int HOVER = 1 << 1;
    public static final int SELECT = 1 << 2;
    public static final int LOCK = 1 << 3;
    private int status = NORMAL;

    private boolean is(int what) {
        // True only if every bit of the mask is set. With status 10, the mask LOCK (8) gives 10 &
        // 8 = 8, so the result is true.
        return (status & what) == what;
    }

    private void set(int what, boolean value) {
        if (value) {
            status |= what;
        } else {
            // Clears only the given bits: clearing HOVER (2) turns status 10 into 8.
            status &= ~what;
        }
    }

    public int get() {
        return status;
    }

    public boolean isNormal() {
        return status == NORMAL;
    }

    public boolean isFocussed() {
        return is(FOCUS);
    }

    public boolean isHovered() {
        return is(HOVER);
    }

    public boolean isSelected() {
        return is(SELECT);
    }

    public boolean isLocked() {
        return is(LOCK);
    }

    public void setFocussed(boolean value) {
        set(FOCUS, value);
    }

    public void setHovered(boolean value) {
        set(HOVER, value);
    }

    public void setSelected(boolean value) {
        set(SELECT, value);
    }

    public void setLocked(boolean value) {
        set(LOCK, value);
    }
}
