/*
 * Shows a scaled text label, a picture, or both inside a BorderLayout panel, and swaps each one to
 * a hover variant when the element's hover state changes. setResources reads the element's
 * properties, builds the label and picture when needed, loads the help sounds, then picks a show
 * type and calls setType to lay out the children. The normal and hover text and pictures are kept
 * side by side; getCurrentText and getCurrentDrawer pick one from isHover, and
 * onElementHoverChanged pushes that choice into the children. enableHelp installs the help sounds
 * as click and hover sounds, or clears them.
 */
package de.mimeren.fleppo.player.panel.elements;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Picture;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.FleppoLabel;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.gui.ImageDrawer;
import de.mimeren.tools.gui.ImageScaler;
import de.mimeren.tools.ogg.Sound;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings({"serial"})
public class Button extends Element {

    // The label child. It is null when the resources have no "text" property, and setType and the
    // text setters rely on it being set whenever they touch text.
    private FleppoLabel text;
    private Picture picture;
    // Bit mask of SHOW_ICON and SHOW_TEXT as last passed to setType; getPreferredSize and
    // setText(String, FontSizeScaler) read it.
    private int showType;
    private ImageDrawer normalPicture;
    private ImageDrawer hoverPicture;
    private String action;
    private String normalText;
    private String hoverText;
    // Kept apart from the element's active sounds so that enableHelp can install or remove them at
    // any time.
    private Sound helpHoverSound;
    private Sound helpClickSound;
    // Created and registered at most once per button, so repeated setResources calls do not stack
    // listeners. It reads the text field when each event arrives, so it also reaches a label that
    // was replaced later.
    private ComponentAdapter textResizeListener;

   

    public FleppoLabel getTextElement() {
        return text;
    }
    // SHOW_BOTH equals SHOW_ICON | SHOW_TEXT, so the three constants combine as a bit mask.
    public static final int SHOW_ICON = 1;
    public static final int SHOW_TEXT = 2;
    public static final int SHOW_BOTH = 3;

    /**
     * The default Button-Constructor; creates a button that shows only text.
     *
     */
    public Button() {
       
        // The label must exist before setType, because setType adds it as a child; the picture
        // stays null, and SHOW_TEXT never touches it.
        this.text = FleppoLabel.newScaledLabel(EnumSet.of(FleppoLabel.SCALING.DOWN), new FontSizeScaler());
        this.setLayout(new BorderLayout());
        setType(SHOW_TEXT);
    }

    /**
     * Creates a new Button based on the given properties
     *
     * @param resources
     */
    public Button(ElementResources resources) {
        super(resources);
    }

    /**
     * Sets the current Properties and rebuilds text, picture, sounds and layout from them
     *
     */
    public void setResources(ElementResources resources) {
        super.setResources(resources);
        if (resources == null) {
            return;
        }
        Logger.getLogger(Button.class.getName()).log(Level.FINE, "Lade resourcen für : {0}", resources.getElementName());
        setAction(resources == null ? null : resources.getString("action"));
        if (resources.hasProperty("text")) {
            // An existing label is kept, so the scaling settings below only take effect when the
            // label is first built; later calls only update its text.
            if (this.text == null) {
  
                EnumSet<FleppoLabel.SCALING> additionalScaling = EnumSet.of(FleppoLabel.SCALING.DOWN);
                // Type handed to the scaler unless a "typeFlag" property replaces it.
                int type = 8;
                FontSizeScaler fontSizeScaler = new FontSizeScaler();
                if (resources.hasProperty("autoTextSizeFlags")) {
                    String autoTextSize = resources.getString("autoTextSizeFlags");
                    // A purely numeric value such as "3" is parsed as a flag integer; any other
                    // value is passed on as a name string.
                    if (autoTextSize.matches("[0-9]+")) {
                        additionalScaling = FleppoLabel.SCALING.enumSetOf(Integer.parseInt(autoTextSize));
                    } else {
                        additionalScaling = FleppoLabel.SCALING.enumSetOf(autoTextSize);
                    }
                }
                if (resources.hasProperty("typeFlag")) {
                    type = FontSizeScaler.getTypeConstant(resources.getString("typeFlag"));
                }
                if (resources.hasProperty("fontSizeScaler")) {
                    fontSizeScaler = new FontSizeScaler(new ElementResources(resources,"fontSizeScaler"));
                }
                // Applied after the scaler is chosen, so a scaler built from "fontSizeScaler" also
                // receives the typeFlag value.
                fontSizeScaler.setType(type);
                this.text = FleppoLabel.newScaledLabel(additionalScaling, fontSizeScaler);
                if (textResizeListener == null) {
                    textResizeListener = new ComponentAdapter() {

                        @Override
                        public void componentResized(ComponentEvent e) {
                            if (text != null) {
                                // Forwards the button's own resize event, so the scaled label sees
                                // every size change of the button.
                                text.dispatchEvent(e);
                            }
                        }
                    };
                    addComponentListener(textResizeListener);
                }
                if (resources.hasProperty("text-background")) {
                    this.text.setBackground(resources.getColor("text-background"));
                }              
            }
            setText(resources == null ? null : resources.getString("text"));
            // The hover text is the "text" property under the "hover" qualifier.
            setHoverText(resources == null ? null : resources.getString("text", "hover"));
        } else {
            // Without a label, the layout step below treats the button as icon-only.
            this.text = null;
        }
        if (resources.hasProperty("image")) {
            // The picture child is reused across calls; only its drawers are updated.
            if (picture == null) {
                picture = new Picture();
            }
            setPicture(resources == null ? null : resources.getImage("image"));
            setHoverPicture(resources == null ? null : resources.getImage("image", "hover"));
            picture.setDescription(resources.getString("image"));
        } else {
            picture = null;
        }
        if (resources.hasProperty("tooltip")) {
            
        }
        // The tooltip is set on every call, whether or not the property exists.
        this.setToolTipText(resources.getString("tooltip"));
        if (resources.hasProperty("help-sound","hover")) {
            helpHoverSound = resources.getSound("help-sound","hover");
        }
        if (resources.hasProperty("help-clicksound")) {
            helpClickSound = resources.getSound("help-clicksound");
        }
        // Old children are removed before the layout is rebuilt, so a changed configuration leaves
        // no stale label or picture behind.
        removeAll();
        setLayout(new BorderLayout());
        // With both children present, the "show" property can narrow the view, and unknown values
        // keep SHOW_BOTH. With only one child present, that one is shown. With neither, setType is
        // not called and the panel stays empty.
        if (picture != null && text != null) {
            int showType = SHOW_BOTH;
            if (resources.hasProperty("show")) {
                String show = resources.getString("show");
                if ("ICON".equals(show)) {
                    showType = SHOW_ICON;
                } else if ("TEXT".equals(show)) {
                    showType = SHOW_TEXT;
                } else if ("BOTH".equals(show)) {
                    showType = SHOW_BOTH;
                }
            }
            setType(showType);
        } else if (text != null) {
            setType(SHOW_TEXT);
        } else if (picture != null) {
            setType(SHOW_ICON);
        }
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    // Enabling installs only the help sounds that exist; disabling clears both the click and the
    // hover sound in any case.
    public void enableHelp(boolean helpEnabled) {
        if (helpEnabled) {
            if (helpClickSound != null) {
                setClickSound(helpClickSound);
            }
            if (helpHoverSound != null) {
                setHoverSound(helpHoverSound);
            }
        } else {
            setClickSound(null);
            setHoverSound(null);
        }
    }

    // Tests bits: type 3 puts the label NORTH and the picture CENTER, type 1 shows only the
    // picture, and type 2 adds the label without a constraint, which BorderLayout places in
    // CENTER. Type 0 leaves the panel empty but is still stored.
    public final void setType(int type) {
        removeAll();
        setLayout(new BorderLayout());
        if ((type & SHOW_BOTH) == SHOW_BOTH) {
            add(text, BorderLayout.NORTH);
            add(picture, BorderLayout.CENTER);
        } else if ((type & SHOW_ICON) > 0) {
            add(picture, BorderLayout.CENTER);
        } else if ((type & SHOW_TEXT) > 0) {
            add(text);
        }
        showType = type;
    }

    public Sound getHelpClickSound() {
        return helpClickSound;
    }

    public Sound getHelpHoverSound() {
        return helpHoverSound;
    }

    public void setHelpClickSound(Sound helpClickSound) {
        this.helpClickSound = helpClickSound;
    }

    public void setHelpHoverSound(Sound helpHoverSound) {
        this.helpHoverSound = helpHoverSound;
    }

    // Falls back to the normal text while hovering if no hover text was set.
    protected String getCurrentText() {
        if (isHover() && hoverText != null) {
            return hoverText;
        } else {
            return normalText;
        }
    }

    public void setText(String text) {
        if (text == null) {
            throw new IllegalArgumentException("text must not be null");
        }
        // Replaces each two-character sequence of a backslash followed by n with a real line
        // break, so property values can hold multi-line text.
        this.normalText = text.replaceAll("\\\\n", "\n");
        this.text.setText(getCurrentText());
    }

    // Builds a new label with the given scaler and ORs SHOW_TEXT into the current type, so an
    // icon-only button (1) becomes 3; setText must come after this, because it writes into the new
    // label.
    public void setText(String text, FontSizeScaler scaler) {
        this.text = FleppoLabel.newScaledLabel(EnumSet.of(FleppoLabel.SCALING.DOWN), scaler);
        setType(showType | Button.SHOW_TEXT);
        setText(text);
    }

    public String getText() {
        return getCurrentText();
    }

    public void setHoverText(String text) {
        this.hoverText = text.replaceAll("\\\\n", "\n");
        this.text.setText(getCurrentText());
    }

    // scaleFactor is used directly as the point size of the derived font.
    protected void setFontSize(Double scaleFactor) {
        text.setFont(FontSizeScaler.getFleppoFont().deriveFont(scaleFactor.floatValue()));
    }

    @Deprecated
    public void setRelativeFontSize(double scaleFactor) {
    }

    public void setTextMargin(InsetsD margin) {
        if (text != null) {
            text.setMargin(margin);
        }
    }

    public void setTextBackground(Color background) {
        if (text != null) {
            text.setBackground(background);
        }
    }

    @Deprecated
    public void setDirection(int direction) {
    }

    protected ImageDrawer getCurrentDrawer() {
        if (isHover() && hoverPicture != null) {
            return hoverPicture;
        } else {
            return normalPicture;
        }

    }

    public ImageDrawer getPictureDrawer() {
        return normalPicture;
    }

    public void setPictureDrawer(ImageDrawer drawer) {
        if (picture == null) {
            picture = new Picture();
        }
        this.normalPicture = drawer;
        picture.setDrawer(getCurrentDrawer());
    }

    protected Image getPicture() {
        return normalPicture == null ? null : normalPicture.getImage();
    }

    // The identity check skips all work when the same Image object is passed again. The first call
    // wraps the image in a new ImageScaler; later calls swap the image inside the existing drawer.
    // The picture child must already exist.
    public synchronized void setPicture(Image picture) {
        if (getPicture() == picture) {
            return;
        }
        if (this.normalPicture == null) {
            this.normalPicture = new ImageScaler(picture, 2577);
            if (getResources() != null) {
                this.normalPicture.setDescription(getResources().getString("image"));
            }
        } else {
            this.normalPicture.setImage(picture);
        }
        this.picture.setDrawer(getCurrentDrawer());
    }

    public Image getHoverPicture() {
        return hoverPicture == null ? null : hoverPicture.getImage();
    }

    // Works like setPicture, but the description lookup also needs the resources to be set.
    protected void setHoverPicture(Image hoverPicture) {
        if (getHoverPicture() == hoverPicture) {
            return;
        }
        if (this.hoverPicture == null) {
            this.hoverPicture = new ImageScaler(hoverPicture, 2577);
            this.hoverPicture.setDescription(getResources().getString("image", "hover"));
        } else {
            this.hoverPicture.setImage(hoverPicture);
        }
        this.picture.setDrawer(getCurrentDrawer());
    }

    // After the superclass handles the hover change, both children are refreshed so the picture
    // and the text match the new hover state.
    protected synchronized void onElementHoverChanged() {
        super.onElementHoverChanged();
        if (picture != null) {
            this.picture.setDrawer(getCurrentDrawer());
        }
        if (text != null) {
            this.text.setText(getCurrentText());
        }
    }

    // An explicitly set preferred size wins. Otherwise the shown children are stacked: heights add
    // up, the wider one sets the width, and the insets are added. For example, a 40x30 picture, a
    // 60x20 label and insets of 2 on every side give 64x54.
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        Dimension result = new Dimension(0, 0);
        if (picture != null && (showType & SHOW_ICON) == SHOW_ICON) {
            result.height = picture.getPreferredSize().height;
            result.width = Math.max(result.width, picture.getPreferredSize().width);
        }
        if (text != null && (showType & SHOW_TEXT) == SHOW_TEXT) {
            result.height += text.getPreferredSize().height;
            result.width = Math.max(result.width, text.getPreferredSize().width);
        }
        result.height += getInsets().top + getInsets().bottom;
        result.width += getInsets().left + getInsets().right;
        return result;
    }

    @Override
    public String toString() {
        // Puts the label's text in front of the superclass description when a label exists.
        if (text != null) {
            return "Text: " + text.getText() + "\n" + super.toString();
        } else {
            return super.toString();
        }
    }
}
