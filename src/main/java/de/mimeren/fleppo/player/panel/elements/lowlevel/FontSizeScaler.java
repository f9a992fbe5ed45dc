package de.mimeren.fleppo.player.panel.elements.lowlevel;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.panel.ElementResources;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides global font size management. The Java font system renders
 * pixel coordinates, not point sizes, e.g. a text is 22 pixels high rather than
 * having 12 point font size. However, we usually think in point sizes, e.g.
 * this header here is 18 point. The FontSizeScaler provides a functionality.
 * <p/>
 * In order to determine how we can conclude from font sizes in point to pixel
 * size for e.g. 1280 pixels of screen width, we have to know about the
 * relations between e.g. 12 point font size in e.g. 600 pixels screen width. In
 * order to estimate the scaling factor according to the font size in pixels and
 * the screen's pixel size, we need 2 points in this euclidian correlation. The
 * resources define:
 * <ul>
 * <li><b>screenWidthMin</b>: the screen width of the smallest screen, probably
 * 800 pixels</li>
 * <li><b>fontSizeMin</b>: the absolute minimum font size for most fitting the
 * minimum screen width</li>
 * <li><b>screenWidthDef</b>: the screen width of the largest and preferred
 * screen, probably 1280 pixels</li>
 * <li><b>fontSizeDef</b>: the default font size in point for a large screen,
 * most fitting for the default screen width 1280 pixels</li>
 * <li><b>fontSizeMax</b>: the absolute maximum font size for larger screens
 * than the default screen width</li>
 * </ul>
 *
 */
public class FontSizeScaler {

    /**
     * Defaults for the linear map from width to font size: 18 at 800 pixels and 32 at 1280 pixels.
     */
    private static final int FONT_SIZE_MIN = 18;
    private static final int FONT_SIZE_MIN_WIDTH = 800;
    private static final int FONT_SIZE_DEF = 32;
    private static final int FONT_SIZE_DEF_WIDTH = 1280;
    /**
     * Upper bound on the base font size, applied in recalcFontSize.
     */
    public static final int FONT_SIZE_MAX = 100;
    /**
     * Per-instance values, set once by each constructor; recalcFontSize reads only these.
     */
    private final int FSS_FONT_SIZE_MIN_WIDTH, FSS_FONT_SIZE_DEF_WIDTH, FSS_FONT_SIZE_MIN, FSS_FONT_SIZE_DEF;
    public final int FSS_FONT_SIZE_MAX;
    /**
     * Attribute for the class that describes a big type size for a font.
     */
    private static final String TYPE_LARGE_STR = "large";
    /**
     * Attribute for the class that describes a normal type size for a font.
     */
    private static final String TYPE_NORMAL_STR = "normal";
    /**
     * Attribute for the class that describes a small type size for a font.
     */
    private static final String TYPE_THREEQUARTER_STR = "threequarter";
    /**
     * Attribute for the class that describes a small type size for a font.
     */
    private static final String TYPE_HALF_STR = "half";
    /**
     * Attribute for the class that describes a small type size for a font.
     */
    private static final String TYPE_QUARTER_STR = "quarter";
    /**
     * Value for the large font.
     */
    public static final int TYPE_LARGE = 16;
    /**
     * Value for the normal font. This is the default.
     */
    public static final int TYPE_NORMAL = 8;
    /**
     * Value for the small font.
     */
    public static final int TYPE_THREEQUARTER = 6;
    /**
     * Value for the small font.
     */
    public static final int TYPE_HALF = 4;
    /**
     * Value for the small font.
     */
    public static final int TYPE_QUARTER = 3;

    /**
     * If this >0, then the user has set an explicit font size with
     * {@link #setFontSize(Double)}
     */
    private int fixedFontSize = -1;
    /**
     * The size in pixels of the "normal" font
     */
    private int baseFontSize = FONT_SIZE_MIN;
    /**
     * The relative size of the font to and from the default normal size
     */
    private double relativeFontSize = 1.0;
    /**
     * public enum uses {@link #Large}, {@link #Normal}, {@link #Threequarter},
     * {@link #Half}, {@link #Quarter}
     */
    public enum TYPE {

        /**
         * Sizes in eighths of normal: Large is 16/8, twice normal; Threequarter is 6/8, Half 4/8
         * and Quarter 3/8.
         */
        Large(TYPE_LARGE),
        Normal(TYPE_NORMAL),
        Threequarter(TYPE_THREEQUARTER),
        Half(TYPE_HALF),
        Quarter(TYPE_QUARTER);
        private final int size;

        private TYPE(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    };
    /**
     * getFontSize scales by type / TYPE_NORMAL, so 8 leaves the size unchanged.
     */
    private int type = TYPE_NORMAL;
    /**
     * Cached sized font. recalcFontSize sets it back to null, and getSizedFont rebuilds it.
     */
    private Font font = null;
    private static Font theFont = null;

    public static Font getFleppoFont() {
        if (theFont == null) {
            createFont();
        }
        return theFont;
    }

    private static void createFont() {
        try (InputStream in = FontSizeScaler.class.getResourceAsStream("resources/FreeSans.ttf")) {
            theFont = Font.createFont(Font.TRUETYPE_FONT, in);
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            env.registerFont(theFont);
        } catch (FontFormatException ex) {
            Logger.getLogger(FontSizeScaler.class.getName()).log(Level.FINE, "Font konnte nicht geladen werden.", ex);
            // If the bundled font cannot be read or parsed, a logical sans-serif font is used. Its
            // size of 1 is replaced by deriveFont in getSizedFont.
            theFont = new Font("sans-serif", Font.PLAIN, 1);
        } catch (IOException ex) {
            Logger.getLogger(FontSizeScaler.class.getName()).log(Level.FINE, "Zugriffsfehler beim Laden der Font.", ex);
            theFont = new Font("sans-serif", Font.PLAIN, 1);
        }
    }

    public static int getTypeConstant(String type) {
        if ((TYPE_LARGE_STR).equals(type)) {
            return TYPE_LARGE;
        }
        if ((TYPE_NORMAL_STR).equals(type)) {
            return TYPE_NORMAL;
        }
        if ((TYPE_THREEQUARTER_STR).equals(type)) {
            return TYPE_THREEQUARTER;
        }
        if ((TYPE_HALF_STR).equals(type)) {
            return TYPE_HALF;
        }
        if ((TYPE_QUARTER_STR).equals(type)) {
            return TYPE_QUARTER;
        }

        // Unknown or null names map to TYPE_HALF, not TYPE_NORMAL.
        return TYPE_HALF; // by default we return the small font constant
    }

    /**
     * Sets the type for the font size. The default is TYPE_NORMAL.
     *
     * @param type The type constant: TYPE_LARGE, TYPE_NORMAL, TYPE_THREEQUARTER,
     * TYPE_HALF or TYPE_QUARTER.
     */
    public void setType(int type) {
        this.type = type;
        font = null;
    }

    /**
     * Returns the setting for the font.
     *
     * @return The type constant: TYPE_LARGE, TYPE_NORMAL, TYPE_THREEQUARTER,
     * TYPE_HALF or TYPE_QUARTER.
     */
    public int getType() {
        return type;
    }

    /**
     * Constructs a new FontSizeScaler with default values ...
     */
    public FontSizeScaler() {
        if (theFont == null) {
            FontSizeScaler.createFont();
        }
        FSS_FONT_SIZE_MIN_WIDTH = FONT_SIZE_MIN_WIDTH;
        FSS_FONT_SIZE_DEF_WIDTH = FONT_SIZE_DEF_WIDTH;
        FSS_FONT_SIZE_MIN = FONT_SIZE_MIN;
        FSS_FONT_SIZE_DEF = FONT_SIZE_DEF;
        FSS_FONT_SIZE_MAX = FONT_SIZE_MAX;
        recalcFontSize();
    }

    /**
     * Constructs a new FontSizeScaler with explicitly set values.
     *
     * @param minWidth
     * @param defWidth
     * @param fontSizeMin
     * @param fontSizeDef
     * @param fontSizeMax
     */
    public FontSizeScaler(int minWidth, int defWidth, int fontSizeMin, int fontSizeDef, int fontSizeMax) {
        // Like the other constructors, this one calls recalcFontSize once the values are set.
        FSS_FONT_SIZE_MIN_WIDTH = minWidth;
        FSS_FONT_SIZE_DEF_WIDTH = defWidth;
        FSS_FONT_SIZE_MIN = fontSizeMin;
        FSS_FONT_SIZE_DEF = fontSizeDef;
        FSS_FONT_SIZE_MAX = fontSizeMax;
        recalcFontSize();
    }

    /**
     * Constructs a new FontSizeScaler from resources explicitly set ...
     *
     * @param e the {@link de.mimeren.fleppo.player.panel.ElementResources}
     */
    public FontSizeScaler(ElementResources e) {
        FSS_FONT_SIZE_MIN_WIDTH = e.getInteger("screenWidthMin");
        FSS_FONT_SIZE_DEF_WIDTH = e.getInteger("screenWidthDef");
        FSS_FONT_SIZE_MIN = e.getInteger("fontSizeMin");
        FSS_FONT_SIZE_DEF = e.getInteger("fontSizeDef");
        FSS_FONT_SIZE_MAX = e.getInteger("fontSizeMax");
        recalcFontSize();
    }

    /**
     * Call this when the screen size has changed and GFleppo needs to find a
     * new font size for the GUI in order to be displayed nice. This is being
     * done by linear approximation.
     */
    public final void recalcFontSize() {
        Dimension s;
        try {
            // Any failure while reading the main panel size falls back to 1280×800.
            s = FleppoPlayerApp.getApplication().getMainPanel().getSize();
        } catch (Throwable t) {
            s = new Dimension(1280, 800);
        }

        // The width is floored at the minimum width, then capped at 5/3 of the height, so a short
        // panel can still go below the floor. 1920×1080 gives min(1920, 1800) = 1800; 1280×800
        // gives 1280.
        final int width = (int) Math.min(Math.max(FSS_FONT_SIZE_MIN_WIDTH, s.width), s.height * (5.0 / 3.0));

        final double a_elm1 = FSS_FONT_SIZE_DEF - FSS_FONT_SIZE_MIN;
        final double b_elm1 = FSS_FONT_SIZE_DEF_WIDTH - FSS_FONT_SIZE_MIN_WIDTH;
        // Line through (minWidth, fontSizeMin) and (defWidth, fontSizeDef). With the defaults the
        // slope is 14 / 480 ≈ 0.0292 and the offset is 18 − 800 × 0.0292 ≈ −5.33. The two widths
        // must differ, or the slope becomes infinite or NaN.
        final double a_el = a_elm1 / b_elm1;
        final double b_el = FSS_FONT_SIZE_MIN - FSS_FONT_SIZE_MIN_WIDTH * a_el;

        // With the defaults, 1280 gives 32, 800 gives 18 and 1800 gives round(47.17) = 47. The
        // result is capped at the maximum, but there is no lower bound here.
        baseFontSize = Math.min(FSS_FONT_SIZE_MAX, (int) Math.round(a_el * width + b_el));
        font = null;
    }

    /**
     * Returns the font size for the current type, derived from the fixed or
     * relative font size and the computed base font size. The result is at
     * least 2.
     *
     * @return the font size in pixels
     */
    public float getFontSize() {
        // A fixed size replaces base × factor, and the type ratio applies to either. Example: base
        // 32, factor 1 and Half give 32 × 4/8 = 16. Anything below 2 becomes 2, for example with a
        // factor of 0.
        return Math.max((float) ((fixedFontSize > 0) ? fixedFontSize : (int) Math.round(relativeFontSize * baseFontSize))
                * ((float) type / (float) TYPE_NORMAL), 2f);
    }

    /**
     * Returns the Fleppo font derived to the current font size.
     *
     * @return the resized form of this font.
     */
    public Font getSizedFont() {
        if (font == null) {
            font = getFleppoFont().deriveFont(getFontSize());
        }
        return font;
    }

    /**
     * Setzt den prozentualen Faktor für die Groesse der Schriftart.
     *
     * @param r
     */
    public void setRelativeFontSize(double r) {
        // Setting a factor drops any fixed size.
        fixedFontSize = -1;
        relativeFontSize = r;
        recalcFontSize();
    }

    /**
     * This method implements user-defined scaling of the font size. If the given
     * number d is > 1.0 then this will be used as an absolute font size.
     * Otherwise it is a relative factor for the font size.
     *
     * @param d
     */
    public void setFontSize(Double d) {
        // null resets to the computed size. Values up to 1.0 are a relative factor, so exactly 1.0
        // means factor 1, not size 1. Larger values are an absolute size, rounded: 14.6 gives 15.
        if (d == null) {
            fixedFontSize = -1;
            relativeFontSize = 1.0;
        } else if (d <= 1.0) {
            relativeFontSize = d;
            fixedFontSize = -1;
        } else {
            relativeFontSize = 1.0;
            fixedFontSize = (int) Math.round(d);
        }

        recalcFontSize();
    }
}
