/*
 * Renders a letter-guessing box: a hidden word is shown as a row of coloured cells, the user types
 * one character per cell, and validation() recolours each cell by how the typed letter compares
 * with the hidden one. setHiddenText must run before the component is painted or receives keys,
 * since txtHidden and clrHiddenBG stay null until then. The key handlers edit textShown at
 * caretPos, and the caret helpers skip cells whose hidden character is a space. paintComponent
 * measures the font, and on every size change searches for the largest font that fits. It then
 * reports that size through NewMaximumFontSizeEvent listeners before drawing cells, letters and
 * caret.
 */
package de.mimeren.fleppo.player.panel.elements;

import de.mimeren.fleppo.player.panel.elements.helpers.MouseClick;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.listeners.FleppoListeners;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.EventListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Swing panel holding a hidden answer and the user's guess, kept as two parallel per-cell arrays
 * of equal length.
 */
public class InputBox extends Panel {
    /**
     * Public defaults for the five cell colours; setColors can replace the per-instance copies
     * below.
     */
    public static final Color COLOR_MATCH = new Color(40, 200, 40);
    public static final Color COLOR_DISMATCH = new Color(230, 40, 40);
    public static final Color COLOR_NORMAL = new Color(220, 220, 220);
    public static final Color COLOR_WRONGPOSITION = new Color(255, 255, 0);
    public static final Color COLOR_WRONGSIZE = new Color(160, 220, 160);
    /**
     * Set whenever font or text changes so the next paint recomputes cell metrics and component
     * sizes.
     */
    private boolean revalidateSizes = true;
    /**
     * Cell metrics in pixels, -1 until the first paint measures the font.
     */
    private double characterWidth = -1;
    private int characterHeight = -1;
    private Font font = new Font("Courier New", Font.BOLD, 20);
    /**
     * The answer; one cell is drawn per character, and space characters get no background and are
     * skipped by the caret.
     */
    private char[] txtHidden;
    /**
     * The user's guess, padded with spaces so it always has exactly txtHidden.length characters;
     * the edit code replaces single characters and relies on this.
     */
    private String textShown = new String();
    private Point translation = new Point(0, 0);
    private InsetsD border = new InsetsD(3, 15, 3, 3);
    /**
     * Background colour per cell, indexed like txtHidden and rewritten by validation().
     */
    private Color[] clrHiddenBG;
    private boolean blocking = false;
    /**
     * True after any unblocked keystroke, cleared by validation().
     */
    private boolean isEdited = false;

    public static final int INVALID_POSITIONS = -1;
    public static final int INVALID_CHARACTER_SIZE = -2;
    /**
     * Holds the value last returned by validation(): 0, INVALID_POSITIONS, INVALID_CHARACTER_SIZE
     * or a positive wrong count.
     */
    private int lastValidationResult = 0;

    private boolean ignoreCase = true;
    private Color clrMatch = COLOR_MATCH;
    private Color clrDismatch = COLOR_DISMATCH;
    private Color clrNormal = COLOR_NORMAL;
    private Color clrWrongPosition = COLOR_WRONGPOSITION;
    private Color clrWrongCharacterSize = COLOR_WRONGSIZE;

    private Color background_color = Color.white;

    private boolean showCaret = false;
    /**
     * Index of the cell that the next typed character fills, in 0..txtHidden.length; the value
     * length means past the last cell.
     */
    private int caretPos = 1;
    private boolean autoSizing = false;
    private int hAlighnment = SwingConstants.LEFT;
    private FleppoListeners propertyEvtListeners = new FleppoListeners();

    /**
     * Counts each lowercased character by its code, so two strings are anagrams of each other
     * exactly when their arrays are equal. Every lowercased character must be below 256 to fit the
     * array.
     */
    public static int[] calcHistogramm(String s) {
        int[] h = new int[256];

        char[] chars = s.toLowerCase().toCharArray();
        int l = chars.length;

        for (int i = 0; i < l; i++)
            h[chars[i]]++;

        return h;
    }

    /**
     * Demo window with a sample word, a plain text field beside it and the first five letters
     * pre-filled.
     */
    public static void main(String[] args) {
        InputBox ib = new InputBox();
        ib.setHiddenText("Tomatensaft");

        JFrame test = new JFrame("Teste mich");
        test.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        test.setBounds(200, 200, 800, 200);

        JPanel iner = new JPanel();
        iner.add(new JTextField("Hallo"));
        iner.add(ib);
        test.add(iner);
        test.pack();

        ib.showFirstCharacters(5);

        test.setBackground(Color.black);
        test.setVisible(true);
        test.repaint();
    }

    /**
     * Same as the default constructor; with autoSizing true, each size change also switches the
     * font to the computed maximum size.
     */
    public InputBox(boolean autoSizing) {
        this();
        this.autoSizing = autoSizing;
    }

    /**
     * Transparent, focusable panel; focus drives caret visibility and keys drive editing.
     */
    public InputBox() {
        setBackground(null);
        setOpaque(false);
        setFocusable(true);
        addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorRemoved(AncestorEvent event) {
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }

            // Taking focus as soon as the box joins a visible hierarchy lets the user type without
            // clicking first.
            @Override
            public void ancestorAdded(AncestorEvent event) {
                requestFocusInWindow();
                invalidate();
                repaint();
            }
        });
        // A click, passed through the MouseClick wrapper, gives the box keyboard focus.
        addMouseListener(new MouseClick(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                requestFocusInWindow();
            }
        }));
        addKeyListener(new KeyAdapter() {
            @Override
            public synchronized void keyPressed(KeyEvent e) {
                super.keyPressed(e);
                if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_KP_LEFT) {
                    if (caretPos > 0) {
                        DecCaret();
                        repaint();
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_KP_RIGHT) {
                    if (caretPos < txtHidden.length) {
                        IncCaret();
                        repaint();
                    }
                }

            }

            @Override
            public synchronized void keyTyped(KeyEvent e) {
                super.keyTyped(e);
                if (blocking)
                    return;
                // The typed character is compared with the backspace character code; VK_DELETE
                // likewise matches the delete character.
                if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE) {
                    if (caretPos > 0) {
                        DecCaret();
                        textShown = textShown.substring(0, caretPos) + " " + textShown.substring(1 + caretPos);
                        repaint();
                    }
                } else if (e.getKeyChar() == KeyEvent.VK_DELETE) {
                    if (caretPos >= 0 && txtHidden.length > caretPos) {
                        textShown = textShown.substring(0, caretPos) + " " + textShown.substring(1 + caretPos);
                        repaint();
                    }
                } else if (caretPos < txtHidden.length) {
                    textShown = textShown.substring(0, caretPos) + e.getKeyChar() + textShown.substring(1 + caretPos);
                    IncCaret();
                    repaint();
                }
                // Reached for every unblocked key, even one that changed nothing.
                isEdited = true;
            }
        });
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                super.focusGained(e);
                showCaret = true;
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                super.focusLost(e);
                showCaret = false;
                repaint();
            }
        });
    }

    /**
     * Advances one cell and keeps advancing past cells whose hidden character is a space. For
     * example, with hidden "ab cd" and caret 1, the caret lands on 3, because cell 2 is a space.
     */
    private void IncCaret() {
        if (caretPos < txtHidden.length) {
            caretPos++;
            if (caretPos < txtHidden.length)
                if (txtHidden[caretPos] == ' ')
                    IncCaret();
        }
    }

    /**
     * Mirror of IncCaret moving left; the check stops at cell 0 even if that cell is a space.
     */
    private void DecCaret() {
        if (caretPos > 0) {
            caretPos--;
            if (caretPos > 0)
                if (txtHidden[caretPos] == ' ')
                    DecCaret();
        }

    }

    /**
     * Colour of the strip drawn behind all cells; the component itself stays non-opaque.
     */
    public void setBackgroundColor(Color background) {
        background_color = background;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    /**
     * The argument order differs from the field order; wrongCharacterSize is the colour for a
     * correct letter in the wrong case.
     */
    public void setColors(Color match, Color dismatch, Color wrongPosition, Color wrongCharacterSize, Color normal) {
        clrMatch = match;
        clrDismatch = dismatch;
        clrNormal = normal;
        clrWrongPosition = wrongPosition;
        clrWrongCharacterSize = wrongCharacterSize;
    }

    /**
     * Colors each character box by its correctness and returns 0 on a match, INVALID_POSITIONS,
     * INVALID_CHARACTER_SIZE or the number of wrong characters.
     */
    public int validation() {
        // Results are checked from the strongest case to the weakest: an exact match, then the
        // same text ignoring case, then the same letters in another order, then a general per-cell
        // comparison. Each case colours every cell.
        isEdited = false;
        int uiWrongCount = 0;
        boolean blnFirstErrorEntry = false;
        boolean blnWrongPositionFound = false;
        String strLowerCaseHiddenText = (new String(txtHidden)).toLowerCase();
        String strLowerCaseUserText = textShown.toLowerCase();
        int[] arrHiddenTextHistogram = calcHistogramm(strLowerCaseHiddenText);
        int[] arrUserTextHistogram = calcHistogramm(strLowerCaseUserText);
        boolean[] matchSolution = new boolean[clrHiddenBG.length];

        if (textShown.equals(new String(txtHidden))) { // Text stimmt voll und ganz überein
            for (int i = 0; i < txtHidden.length; i++)
                clrHiddenBG[i] = clrMatch;
            return lastValidationResult = 0;
        } else if (strLowerCaseHiddenText.equals(strLowerCaseUserText)) { // Text ist inhaltlich richtig
            // Every cell already matches ignoring case, so a cell can only differ in case; with
            // ignoreCase every cell counts as a match.
            for (int i = 0; i < txtHidden.length; i++) {
                if (ignoreCase || textShown.charAt(i) == txtHidden[i]) {
                    clrHiddenBG[i] = clrMatch;
                } else {
                    clrHiddenBG[i] = clrWrongCharacterSize;
                    blnFirstErrorEntry = setCaret(i, blnFirstErrorEntry);
                }
            }

            if (ignoreCase)
                return lastValidationResult = 0;
            else
                return lastValidationResult = INVALID_CHARACTER_SIZE; // Stelle in Ordnung - Aber Großschreibung falsch
        } else if (Arrays.equals(arrHiddenTextHistogram, arrUserTextHistogram)) { // falsche Position gefunden
            for (int i = 0; i < strLowerCaseUserText.length(); i++) {
                if (strLowerCaseUserText.charAt(i) == strLowerCaseHiddenText.charAt(i)) {
                    if (textShown.charAt(i) == txtHidden[i]) {
                        clrHiddenBG[i] = clrMatch;
                    } else {
                        clrHiddenBG[i] = clrWrongCharacterSize;
                        blnFirstErrorEntry = setCaret(i, blnFirstErrorEntry);
                    }
                } else {
                    clrHiddenBG[i] = clrWrongPosition;
                    blnFirstErrorEntry = setCaret(i, blnFirstErrorEntry);
                }
            }
            return lastValidationResult = INVALID_POSITIONS;
        }
        // Pass one marks exact matches and removes their letters from the hidden counts, so later
        // passes cannot reuse them.
        for (int i = 0; i < strLowerCaseUserText.length(); i++) {
            if (textShown.charAt(i) == txtHidden[i]) {
                clrHiddenBG[i] = clrMatch;
                matchSolution[i] = true;
                arrHiddenTextHistogram[strLowerCaseUserText.charAt(i)]--;
            }
        }
        // Pass two accepts letters that are correct apart from case, again using up their counts.
        for (int i = 0; i < strLowerCaseUserText.length(); i++) {
            if (!matchSolution[i]) {
                if (strLowerCaseHiddenText.charAt(i) == strLowerCaseUserText.charAt(i)) {
                    arrHiddenTextHistogram[strLowerCaseUserText.charAt(i)]--;
                    matchSolution[i] = true;
                    if (ignoreCase)
                        clrHiddenBG[i] = clrMatch;
                    else {
                        clrHiddenBG[i] = clrWrongCharacterSize;
                        blnFirstErrorEntry = setCaret(i, blnFirstErrorEntry);
                    }
                }
            }
        }
        // Pass three handles the remaining cells. A letter still left in the hidden counts is in
        // the wrong position, otherwise the cell is wrong and its text becomes "_". Example:
        // hidden "tomate", guess "tamoxe" gives t, m and e as matches, a and o as wrong positions
        // and x as wrong, and the result is INVALID_POSITIONS.
        for (int i = 0; i < strLowerCaseUserText.length(); i++) {
            if (!matchSolution[i]) {
                if (arrHiddenTextHistogram[strLowerCaseUserText.charAt(i)] > 0) {
                    clrHiddenBG[i] = clrWrongPosition;
                    blnWrongPositionFound = true;
                    arrHiddenTextHistogram[strLowerCaseUserText.charAt(i)]--;
                } else {
                    clrHiddenBG[i] = clrDismatch;
                    textShown = textShown.substring(0, i) + "_" + textShown.substring(1 + i);
                    uiWrongCount++;
                }
                blnFirstErrorEntry = setCaret(i, blnFirstErrorEntry);
            }

        }
        // A single wrong-position cell outranks the count of wrong cells in the result.
        if (blnWrongPositionFound)
            return lastValidationResult = INVALID_POSITIONS;
        else
            return lastValidationResult = uiWrongCount;
    }

    public int getLastValidationResult() {
        return lastValidationResult;
    }

    // Moves the caret to the first error only; returns true once an error was seen
    private boolean setCaret(int i, boolean ch) {
        if (ch == false)
            caretPos = i;
        return true;
    }

    /**
     * Case-sensitive comparison regardless of ignoreCase; trailing blank cells count, so only a
     * fully filled, exact guess passes.
     */
    public boolean isCorrect() {
        return textShown.equals(new String(txtHidden));
    }

    /**
     * Fills every cell with the answer and puts the caret past the last cell.
     */
    public void reveal() {
        textShown = getHiddenText();
        caretPos = getHiddenText().length();
        repaint();
    }

    /**
     * revalidateSizes makes the next paint measure the new font and reset minimum and preferred
     * sizes.
     */
    public void setTextFont(Font font) {
        this.font = font;
        revalidateSizes = true;
        invalidate();
        revalidate();
        repaint();
    }

    /**
     * Copies the first n hidden characters and blanks the rest, caret on the first blank. For
     * example, n = 5 on an 11-letter word sets caret 5, and n = 20 sets caret 11.
     */
    public void showFirstCharacters(int uiFirstCharsToShow) {
        textShown = "";
        for (int i = 0; i < txtHidden.length; i++)
            textShown += (i < uiFirstCharsToShow ? txtHidden[i] : ' ');

        caretPos = (uiFirstCharsToShow < txtHidden.length ? uiFirstCharsToShow : txtHidden.length);
        repaint();
    }

    /**
     * Resets the guess to all spaces, all cells to the normal colour and the caret to 0, and marks
     * sizes for re-measuring.
     */
    public void setHiddenText(String hiddenText) {
        revalidateSizes = true;
        clrHiddenBG = new Color[hiddenText.length()];
        txtHidden = new char[hiddenText.length()];
        textShown = new String();
        for (int i = 0; i < hiddenText.length(); i++) {
            clrHiddenBG[i] = clrNormal;
            textShown += " ";
            txtHidden[i] = hiddenText.charAt(i);
        }
        caretPos = 0;
        invalidate();
        revalidate();
        repaint();
    }

    public String getHiddenText() {
        return new String(txtHidden);
    }

    /**
     * Leading and trailing blank cells are dropped, so the result can be shorter than the hidden
     * text.
     */
    public String getUserText() {
        return textShown.trim();
    }

    public Font getTextFont() {
        return font;
    }

    /**
     * Carries the largest font size found to fit the current component size, together with the box
     * that computed it.
     */
    public static class NewMaximumFontSizeEvent {
        private final InputBox source;
        private final float maxFontSize;

        public NewMaximumFontSizeEvent(InputBox source, float maxFontSize) {
            this.source = source;
            this.maxFontSize = maxFontSize;
        }

        public InputBox getSource() {
            return source;
        }

        public float getNewMaxFontSize() {
            return maxFontSize;
        }
    }

    public interface NewMaximumFontSizeEventListener extends EventListener {
        public void OnNewMaximumFontSize(NewMaximumFontSizeEvent event);
    }

    /**
     * No-op listener for subclasses overriding just the callback.
     */
    public static class NewMaximumFontSizeEventAdapter implements NewMaximumFontSizeEventListener {
        @Override
        public void OnNewMaximumFontSize(NewMaximumFontSizeEvent event) {
        }
    }

    /**
     * Registered under the listener interface type, the same key fireNewMaximumFontSizeEvent looks
     * up.
     */
    public void addPropertyListener(NewMaximumFontSizeEventListener listener) {
        propertyEvtListeners.add(NewMaximumFontSizeEventListener.class, listener);
    }

    public void removePropertyListener(NewMaximumFontSizeEventListener listener) {
        propertyEvtListeners.remove(NewMaximumFontSizeEventListener.class, listener);
    }

    /**
     * Each callback is posted with invokeLater, so listeners run after the current paint pass and
     * not inside it.
     */
    private void fireNewMaximumFontSizeEvent(final NewMaximumFontSizeEvent event) {

        NewMaximumFontSizeEventListener[] listeners = propertyEvtListeners
                .getListeners(NewMaximumFontSizeEventListener.class);
        for (final NewMaximumFontSizeEventListener listener : listeners)
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    listener.OnNewMaximumFontSize(event);
                }
            });

    }

    /**
     * Float.MAX_VALUE until the first paint that sees a size change, so that paint always fires
     * the event.
     */
    public float getMaximumFontSize() {
        return maximumFontSize;
    }

    /**
     * While true, typing is ignored but arrow keys still move the caret.
     */
    public void blockInput(boolean blocking) {
        this.blocking = blocking;
    }

    public boolean isEditedAfterValidation() {
        return isEdited;
    }

    /**
     * Only SwingConstants.CENTER changes the layout; any other value draws from the left edge.
     */
    public void setHorizontalAlignment(int horizontalAlignment) {
        this.hAlighnment = horizontalAlignment;
    }

    /**
     * Size at the last font search; starts at 0x0 so the first paint always runs the search.
     */
    Dimension oldSize = new Dimension(0, 0);
    boolean firedChangeEvent = false;
    private float maximumFontSize = Float.MAX_VALUE;

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        graphics.setFont(font);

        double scale = 1.0;

        if (revalidateSizes) {
            // A cell is the font's maximum advance plus one pixel wide and its maximum ascent plus
            // descent high.
            characterHeight = graphics.getFontMetrics().getMaxAscent() + graphics.getFontMetrics().getMaxDescent();
            characterWidth = graphics.getFontMetrics().getMaxAdvance() + 1;
        }

        int rendererHeight = (int) (border.getTop() + border.getBottom() + characterHeight * scale);

        int rendererWidth = (int) Math.ceil(characterWidth);
        int charsize = rendererWidth;
        int space = 3;
        // Each cell takes its width plus a 3-pixel gap, plus the horizontal borders; e.g. 11 cells
        // of 17 pixels give 11 * 20 + 15 + 3 = 238.
        int wholeWidth = (int) (txtHidden.length * (charsize + space) + border.getLeft() + border.getRight());
        int startOffset = 0;
        if (hAlighnment == SwingConstants.CENTER) {
            startOffset = (getSize().width - wholeWidth) / 2;
        }

        translation = new Point(startOffset, (getSize().height - rendererHeight) / 2);
        boolean sizeChanged = !(oldSize.height == getSize().height && oldSize.width == getSize().width);// size should be revalidated
        if (sizeChanged) {
            oldSize = new Dimension(getSize());
            int newWidth = wholeWidth;
            int newHeight = characterHeight;
            float fontDerivedSize = font.getSize2D();

            // Calc the size of the right font size
            int verticalBorder = (int) border.getTop() + (int) border.getBottom();
            int horizontalBorder = (int) border.getLeft() + (int) border.getRight();
            // Growing: raise the size one point at a time until the row no longer fits within 10
            // pixels of the width or the height, then step back one point to the last size that
            // fit.
            if (wholeWidth < getSize().width - 10 && rendererHeight < getSize().height) {
                while (newWidth < getSize().width - 10 && newHeight < getSize().height) {
                    fontDerivedSize = fontDerivedSize + 1;
                    FontMetrics fm = graphics.getFontMetrics(font.deriveFont((float) fontDerivedSize));
                    newWidth = horizontalBorder + translation.x + (space + fm.getMaxAdvance()) * txtHidden.length;
                    newHeight = verticalBorder + fm.getMaxAscent() + fm.getMaxDescent();
                }
                fontDerivedSize = fontDerivedSize - 1;
            }
            // Shrinking: lower the size until the row is at most 10 pixels wider than the
            // component and fits its height; the ±10 margin keeps the two searches from fighting.
            if (wholeWidth > getSize().width + 10 || characterHeight > getSize().height) {
                while (newWidth > getSize().width + 10 || newHeight > getSize().height) {
                    fontDerivedSize--;
                    FontMetrics fm = graphics.getFontMetrics(font.deriveFont((float) fontDerivedSize));
                    newWidth = horizontalBorder + translation.x + (space + fm.getMaxAdvance()) * txtHidden.length;
                    newHeight = verticalBorder + fm.getMaxAscent() + fm.getMaxDescent();
                }
            }

            // Sizes below 6 points are never reported; listeners hear only about changes.
            float maximumRestriction = Math.max(6f, fontDerivedSize);
            if (maximumFontSize != maximumRestriction)
                fireNewMaximumFontSizeEvent(new NewMaximumFontSizeEvent(this, maximumRestriction));
            maximumFontSize = maximumRestriction;

            // Forces re-measuring on the next paint, which matters when autoSizing replaced the
            // font.
            revalidateSizes = true;
            if (autoSizing)
                font = font.deriveFont(maximumFontSize);
            super.paintComponent(graphics);
            repaint();
            return;
        }

        graphics.setColor(background_color);
        // The strip is a fixed 2000 pixels wide and starts at x 0, independent of alignment.
        graphics.fillRect(0, translation.y, 2000, rendererHeight);
        for (int i = 0; i < txtHidden.length; i++) {
            graphics.setColor(clrHiddenBG[i]);
            if (txtHidden[i] != ' ') {
                // Space cells keep their place but get no background.
                graphics.fillRect((int) border.getLeft() + translation.x + i * (space + charsize),
                        translation.y + (int) border.getTop(), charsize, (int) (characterHeight * scale));
            }
        }

        graphics.setColor(Color.black);

        for (int i = 0; i < textShown.length(); i++) {
            int w = graphics.getFontMetrics().charWidth(textShown.charAt(i));
            // Centres each glyph in its cell and shifts it one pixel left when there is room.
            int centerFromLeft = (int) ((characterWidth - w) / 2f);
            if (centerFromLeft > 1)
                centerFromLeft -= 1;
            graphics.drawString(textShown.substring(i, i + 1), centerFromLeft + translation.x + (int) border.getLeft() + i * (space + charsize),
                    translation.y + (int) border.getTop() + graphics.getFontMetrics().getMaxAscent());
        }
        // The first drawn frame after re-measuring publishes sizes; the preferred width is 1.5
        // times the needed width to leave room for growth.
        if (revalidateSizes) {
            setMinimumSize(new Dimension(wholeWidth, (int) (characterHeight * scale) + 2 * translation.y));
            setPreferredSize(new Dimension((int) (wholeWidth * 1.5), (int) (characterHeight * scale) + 2 * translation.y));
            revalidateSizes = false;
            invalidate();
        }
        if (showCaret) {
            int ch = caretPos;
            graphics.setColor(new Color(100, 100, 100));

            Point offset = new Point(translation);
            offset.x = (int) (offset.x + border.getLeft());
            offset.y = (int) (offset.y + border.getTop());
            // The caret is an I-beam in the gap before cell caretPos, its bar thickness 30% of the
            // cell width capped at 5; e.g. a 17-pixel cell gives 5. The caret is clamped so it
            // never starts left of x 0.
            int s = (int) Math.min(characterWidth * .3, 5);
            offset.x = offset.x + ch * (charsize + space) - s - space;
            offset.x = Math.max(offset.x, 0);
            graphics.fillRect(offset.x, offset.y, 3 * s, s);
            graphics.fillRect(offset.x + s, offset.y, s, characterHeight);
            graphics.fillRect(offset.x, offset.y + characterHeight, 3 * s, s);

        }

    }

}
