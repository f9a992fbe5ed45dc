/*
 * Shows one character as single-line text that scales its font both up and down to fit, and reads
 * that character back.
 */
package de.mimeren.fleppo.player.panel.elements;

import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.AutoSizeLabel;

import java.util.EnumSet;

public class Letter extends SingleLineText {

    public Letter(char c) {
        super(Character.toString(c));
        setAutoScaling(EnumSet.of(AutoSizeLabel.SCALE.UP, AutoSizeLabel.SCALE.DOWN));
    }

    public char getLetter() {
        // Emptied text yields the NUL character instead of throwing.
        if (getText().length() == 0) {
            return (char) 0;
        }
        return getText().charAt(0);
    }

    @Override
    public void setFontSize(double size) {
        super.setFontSize(size);
    }

}
