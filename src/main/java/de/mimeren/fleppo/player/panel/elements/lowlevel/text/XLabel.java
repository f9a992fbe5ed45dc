/*
 * A label that searches for the largest font size that still fits its text inside its inner area,
 * and caches that size until its size, text or font changes. Resize events, setText,
 * setWrappingText and setFont only set the recalculateSize flag, and getMaximumFontSize does the
 * search lazily on its next call. The search needs a Graphics from getGraphics, so it can only run
 * once the component is displayable. Text containing <html> is measured as word-wrapped lines, and
 * any other text as a single line. setDirection swaps the UI delegate to draw the text
 * horizontally or rotated.
 */
package de.mimeren.fleppo.player.panel.elements.lowlevel.text;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Ein verbessertes Label: Damit die Größe der Schrift
 * an die Größe der Komponente angepaßt werden kann.
 */
public class XLabel extends JLabel {
    /**
     * The size at the last recalculation. OnResize compares against it, so a resize event that
     * leaves the size unchanged does not force a new search.
     */
    private Dimension lastKnownDimension = new Dimension(0,0);
    /**
     * The cached result. It stays Float.MAX_VALUE until the first search succeeds, for example
     * while getGraphics still returns null.
     */
    private float maximumFontSize = Float.MAX_VALUE;
    private boolean recalculateSize = true;

    private Font myPrefFontSize;
    private Dimension minimumSize = new Dimension();
    
    /**
     * Returns the cached size unless the flag is set and a Graphics is available. Without a
     * Graphics the flag stays set, so a later call retries. It shares the instance lock with
     * OnResize.
     */
    public final synchronized float getMaximumFontSize() {
        Graphics graphics = this.getGraphics();
        if (recalculateSize && graphics != null) {
            lastKnownDimension = this.getSize();
            // The flag is cleared before the checks below, so a negative inner size returns the
            // old value and is not retried until the next resize, text or font change.
            recalculateSize = false;
            float fontSize = getFont().getSize2D();
            Dimension s = this.getSize();
            // Insets are subtracted to get the area the text may use. For example, 100x30 with 2
            // px insets on each side gives 96x26.
            s.height -= (getInsets().top + getInsets().bottom);
            s.width -= (getInsets().left + getInsets().right);
            if (s.height < 0 || s.width < 0) {
                graphics.dispose();
                return maximumFontSize;
            }
            // Both helpers start their search from this font and derive larger and smaller sizes
            // from it.
            graphics.setFont(this.getFont());
            if (this.getText() != null) {
                if (this.getText().contains("<html>"))
                    maximumFontSize = getHTMLMaxFontSize(graphics, s);
                else
                    maximumFontSize = getNativeMaxFontSize(graphics, s);
            }
        }
        // getGraphics hands out a new context, so it is disposed both here and on the early return
        // above.
        if (graphics != null)
            graphics.dispose();
        return maximumFontSize;
    }
    
    private float getNativeMaxFontSize2(Graphics graphics, Dimension container) {         
        float kalibriert = 2.2F;
         //zu testen auf anderen Rechnern
        float neueSchriftgroesse = 0f;
        float hoeheReferenZSchriftart = (float) (graphics.getFontMetrics().getStringBounds("!Ä,g", graphics).getHeight() / graphics.getFont().getSize2D());
        float neueSchriftgroeseByHoehe = (float) (container.getHeight() / hoeheReferenZSchriftart);
        float neueSchriftgroeseByLaenge = (float) (container.getWidth() / kalibriert);    
        neueSchriftgroesse = neueSchriftgroeseByHoehe;
        graphics.setFont(graphics.getFont().deriveFont(Math.min(neueSchriftgroeseByHoehe,neueSchriftgroeseByLaenge)));
              
        double breiteLabel = 0;
        double breiteNeu = graphics.getFontMetrics().getStringBounds(getText(), graphics).getWidth();
        while ( breiteNeu >= this.getWidth()){
            neueSchriftgroesse = neueSchriftgroesse - 1;
            Font newFont = graphics.getFontMetrics(graphics.getFont().deriveFont(neueSchriftgroesse)).getFont();
            breiteNeu = graphics.getFontMetrics(newFont).getStringBounds(getText(), graphics).getWidth();    
        }
         ((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return neueSchriftgroesse;
    }
    
    /**
     * Two-phase search in 1 pt steps. It grows while the string width and maxAscent+maxDescent
     * both stay strictly inside the container, up to 100, then shrinks while either one exceeds
     * it. For example, if the height reaches 26 at 20 pt in a 96x26 area, growth stops, and
     * because 26 is not above 26, 20 is returned.
     */
    @Deprecated
    private float getNativeMaxFontSize(Graphics graphics, Dimension container) {
        float fontSize = graphics.getFont().getSize2D();
        FontMetrics lfm = graphics.getFontMetrics();
        Dimension labelSize = new Dimension(lfm.stringWidth(this.getText()),lfm.getMaxAscent()+lfm.getMaxDescent());
        while (labelSize.height < container.height && labelSize.width < container.width && fontSize < 100) {
            fontSize+=1f;
            FontMetrics tempFM = graphics.getFontMetrics(graphics.getFont().deriveFont(fontSize));
            labelSize.setSize(tempFM.stringWidth(this.getText()),tempFM.getMaxAscent()+tempFM.getMaxDescent());
        }
        while (fontSize > 0f && (labelSize.height > container.height || labelSize.width > container.width)) {
            fontSize-=1f;
            FontMetrics tempFM = graphics.getFontMetrics(graphics.getFont().deriveFont(fontSize));
            labelSize.setSize(tempFM.stringWidth(this.getText()),tempFM.getMaxAscent()+tempFM.getMaxDescent());
        }
        return fontSize;
    }
    
    /**
     * Strips the markup to plain words, then simulates greedy word wrapping at each candidate
     * size. A size fits when no single word is wider than the container and the line count times
     * the line height fits its height.
     */
    private float getHTMLMaxFontSize(Graphics graphics, Dimension container) {
        float fontSize = graphics.getFont().getSize2D();
        // Takes the text between the <body> tags, as setWrappingText supplies them. Without <body
        // it starts after the first tag (<html>), without </body> it runs to the end.
        int a = this.getText().indexOf(">",this.getText().indexOf("<body"))+1;//erstes Zeichen des Textes
        int b = this.getText().indexOf("</body>");//erstes Zeichen nach dem Text
        if (b < 0)
            b = this.getText().length();
        String text = this.getText().substring(a,b);
        // Each tag is replaced by a space, so "a<br>b" becomes "a b". A "<" without a later ">"
        // ends the stripping and is left in the text.
        while (text.contains("<"))
        {
            int lt = text.indexOf("<");
            int gt = text.indexOf(">", lt);
            if (gt < 0)
                break;
            text = text.substring(0,lt)+" "+text.substring(gt+1);
        }
        // Empty text keeps the current font size.
        if (text.length() <= 0) {
            return fontSize;
        }
        // Splitting on single spaces turns double spaces into empty words, and each of them still
        // adds the width of one space.
        String[] words = text.split(" ");
        int[] wordWidths = new int[words.length];
        FontMetrics lfm = graphics.getFontMetrics();
        int lineHeight = (int)(lfm.getMaxAscent()+lfm.getMaxDescent());
        int longestLine = 0;
        int height = 1;
        // The size is raised before the first measurement, so at least one growth step always
        // happens.
        do {
            fontSize+=1f;
            graphics.setFont(graphics.getFont().deriveFont(fontSize));
            FontMetrics tempFM = graphics.getFontMetrics();
            lineHeight = (int)(tempFM.getMaxAscent()+tempFM.getMaxDescent());
            height = 1;
            for (int i = 0; i < words.length; i++) {
                wordWidths[i] = (int)tempFM.stringWidth(words[i]+" ");
                longestLine = Math.max(longestLine,wordWidths[i]);
            }
            int lineWidth = 0;
            for (int i = 0; i < words.length; i++) {
                // A word joins the current line only if the sum stays strictly below the width.
                // For example, words of 40, 40 and 30 px in a width of 96 give 40, then 80, then
                // 110 ≥ 96, which opens a second line.
                if (lineWidth+wordWidths[i] < container.width) {
                    lineWidth += wordWidths[i];
                } else {
                    lineWidth = wordWidths[i];
                    height++;
                }
            }
        } while (longestLine < container.width && height*lineHeight < container.height && fontSize < 100);
        // The size drops before each measurement, so the result is at least one point below where
        // the growth loop stopped. The loop continues while the widest word or the total height
        // overflows.
        do {
            fontSize-=1f;
            graphics.setFont(graphics.getFont().deriveFont(fontSize));
            longestLine = 0;
            FontMetrics tempFM = graphics.getFontMetrics();
            lineHeight = (int)(tempFM.getMaxAscent()+tempFM.getMaxDescent());
            for (int i = 0; i < words.length; i++) {
                wordWidths[i] = (int)tempFM.stringWidth(words[i]+" ");
                longestLine = Math.max(longestLine,wordWidths[i]);
            }
            int lineWidth = 1;
            height = 1;
            for (int i = 0; i < words.length; i++) {
                if (lineWidth+wordWidths[i] < container.width) {
                    lineWidth += wordWidths[i];
                } else {
                    lineWidth = wordWidths[i];
                    height++;
                }
            }
        } while (fontSize > 0f && (longestLine > container.width || height*lineHeight > container.height));
        return fontSize;
    }
    
    /**
     * Baut ein XLabel mit vertikal sowie
     * horizontal zentriertem Text
     */
    public XLabel() {
        // The listener only marks the size as dirty; the search itself waits for the next
        // getMaximumFontSize call.
        this.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                OnResize();
            }
        });
        this.setVerticalAlignment(SwingConstants.CENTER);
        this.setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    /**
     * Baut ein XLabel mit Text, der vertikal sowie
     * horizontal zentriert ist
     * @param s Den Text, der in dem XLabel stehen soll
     */
    public XLabel(String s) {
        this();
        this.setText(s);
    }
    
    protected synchronized void OnResize() {
        // Compares against the size of the last search, not the last event, so small
        // back-and-forth resizes that end at the same size cost nothing.
        if (this.getSize().height != lastKnownDimension.height || this.getSize().width != lastKnownDimension.width) {
            recalculateSize = true;
        }
    }
    
    /**
     * Damit die Größenbestimmung neu ausgeführt wird
     * @param text Der neue Text des Etiketts
     */
    @Override
    public final void setText(String text) {
        super.setText(text);
        recalculateSize = true;
    }
    
    /**
     * Setzt den Text als umbrechendes HTML, damit die Größenbestimmung neu ausgeführt wird
     * @param text Der neue Text des Etiketts
     */
    public final void setWrappingText(String text) {
        // The body tags wrapped around the text are what getHTMLMaxFontSize looks for to find
        // where the text starts and ends.
        super.setText("<html><body>"+text+"</body></html>");
        recalculateSize = true;
    }
    
    /**
     * Damit die Größenbestimmung neu ausgeführt wird
     * @param f Der neue Font
     * @deprecated nutze stattdessen setTextFont(Font f)
     */
    @Override
    @Deprecated
    public final void setFont(Font f) {
        super.setFont(f);
        recalculateSize = true;
    }
    
    /**
     * Goes through setFont, which sets the flag, so the next search starts from this font.
     */
    public void setTextFont(Font f) {
        this.myPrefFontSize = f;
        this.setFont(f);
        
    }
     
    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy so the antialiasing hint does not leak into the caller's Graphics. The
        // copy is disposed afterwards.
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        super.paintComponent(g2);
        g2.dispose();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName()+": "+this.getText()+" "+this.getSize();
    }

    public static final int DIRECTION_NORMAL = 0;
    public static final int DIRECTION_VERTICAL_CLOCKWISE = 1;
    public static final int DIRECTION_VERTICAL_COUNTERCLOCKWISE = 2;

    
    public void setDirection(int direction)
    {
        // Values other than the three constants leave the current UI in place. The vertical UI
        // gets true for clockwise and false for counterclockwise.
        switch(direction)
        {
        case DIRECTION_NORMAL:
            this.setUI(new BasicLabelUI());
            break;
        case DIRECTION_VERTICAL_CLOCKWISE:
            this.setUI(new VerticalTextLabelUI(true));
            break;
        case DIRECTION_VERTICAL_COUNTERCLOCKWISE:
            this.setUI(new VerticalTextLabelUI(false));
            break;
        }
    }
    
    /**
     * Demo that shows a rotated label and, on every resize, applies the computed font size.
     */
    public static void main(String[] args)
    {
        final JFrame frame = new JFrame("Hallo");
        final XLabel lbl = new XLabel("Ich bin 2-zeiligIch bin 2-zeiligIch bin 2-zeilig");
        lbl.setDirection(DIRECTION_VERTICAL_COUNTERCLOCKWISE);
        System.out.println(lbl.getText());
        lbl.setMaximumSize(new Dimension(100, 300));
        frame.add(lbl);
        frame.pack();
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The listener is added after setVisible. The second getMaximumFontSize call returns the
        // cached value because the first call cleared the flag. setTextFont then sets the flag
        // again, so the next resize searches from the applied size.
        lbl.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                System.out.println(lbl.getMaximumFontSize());
                lbl.setTextFont(lbl.getFont().deriveFont(lbl.getMaximumFontSize()));
            }
        });
    }
}
