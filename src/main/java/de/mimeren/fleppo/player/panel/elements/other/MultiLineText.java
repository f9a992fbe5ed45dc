package de.mimeren.fleppo.player.panel.elements.other;

import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Presents a label with multiline text.
 * @fleppo.element.description Presents a label with multiline text. Content type may be HTML or text, text will be viewed multiple lines. You cannot enter text by user. Font size is adjusted automatically while resizing.
 * @fleppo.example.screenshot exampleMultiText.png
 */
public class MultiLineText extends Element {
	/** reverts all scaling options */
	public static final int SCALE_NONE = 0;
	
	/** blow up as large as possible */
	public static final int SCALE_UP = 1;
	
	/** adjust size that the text will fit into the dimensions */
	public static final int SCALE_DOWN = 2;
	
	/** blow up as large as possible,
	 * shrink down if text would overlay the borders */
	public static final int SCALE_BOTH = 3;
	
	/**
	 * Base font size. The pane's constructor and every paint start from its value.
	 */
	private FontSizeScaler scaler = new FontSizeScaler();
	
	private AutoSizePane label;
	
	/** Sets the content type to HTML if the String contains "<html>".
	 * Otherwise it creates a label with content type "text".
     * @param text the create string for the label
     */
	public MultiLineText(String text) {
		// Runs the no-argument constructor first so the pane exists before its content type is
		// set. text must not be null.
		this();
		
		// The check is case-sensitive, so "<HTML>" is treated as plain text.
		if (text.contains("<html>"))
			label.setContentType("text/html");
		else
			label.setContentType("text");
		
		// A new content type brings a new document, so the centred sans-serif base attributes
		// are applied again.
		SimpleAttributeSet attribs = new SimpleAttributeSet();
		StyleConstants.setAlignment (attribs, StyleConstants.ALIGN_CENTER);
		StyleConstants.setFontFamily(attribs, "sans-serif");
		StyleConstants.setFontSize (attribs, (int) scaler.getFontSize());
		label.getStyledDocument().setParagraphAttributes(0, 0, attribs, true);
		
		// The content type is set before the text so the text is read as HTML or as plain text.
		setText(text);
	}
	
    /** Constructor for the element.
     */
	public MultiLineText() {
		super();
		label = new AutoSizePane();
		setLayout(new BorderLayout());
		// Without a constraint BorderLayout puts the pane in the centre, so it fills the element
		// and its height is what the paint loop compares with.
		add(label);
		
		addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
			@Override
			public void ancestorResized(HierarchyEvent e) {
				// paintComponent only ever lowers the font. After a resize the document goes back
				// to the full size so it can shrink again to the new height.
				SimpleAttributeSet attribs = new SimpleAttributeSet();
	    		StyleConstants.setFontSize (attribs, (int) scaler.getFontSize());
				// reset the paragraph font size to the scaler's size
				label.getStyledDocument().setParagraphAttributes(0, label.getStyledDocument().getLength(), attribs, false);
				repaint();
			}
		});
	}
	
    /** Sets the text of the element.
     * @fleppo.function.title Set text
     * @fleppo.function.description Sets the text of the element.
     * Multiple lines (separated by lines feed) will be viewed under each other.
     * Depending on the content type you may change the line feed to html tags.<br />
     * <b>Example:</b><br />
     * &nbsp;&nbsp;&nbsp;UNCHECKED:Course 1<br />
     * &nbsp;&nbsp;&nbsp;UNCHECKED:Course 2<br />
     * or<br />
     * &nbsp;&nbsp;&nbsp;&lt;html&gt;UNCHECKED:Course 1&lt;br /&gt;UNCHECKED:Course 2&lt;html&gt;
     * @fleppo.function.parameter text Text of the element.
     * @param text the text of the element
     * @fleppo.interaction.type character
     * @fleppo.interaction.description Type in special key characters to
     * use them within the text.
     */
	public void setText(String text) {
		label.setText(text);
	}
	
	/** Grants access to the text of the element.
	 * @return the text of the element.
	 * @fleppo.function.title Get text
     * @fleppo.function.description Grants access to the text of the element.
     * @fleppo.function.parameter result Text of the element.
	 */
	public String getText() {
		return label.getText();
	}
	

	
	/**
	 * Text pane whose font shrinks one point at a time while painting, until the preferred height
	 * fits the visible height.
	 */
	protected class AutoSizePane extends JTextPane {
		int size = 40;


	    /** Constructor for the element.
	    */
		public AutoSizePane() {
			super();
			
			size = (int) scaler.getFontSize();
			
	    	StyledDocument c = getStyledDocument();	

            SimpleAttributeSet attribs = new SimpleAttributeSet();
            StyleConstants.setAlignment (attribs, StyleConstants.ALIGN_CENTER);
            StyleConstants.setFontFamily(attribs, "sans-serif");
            StyleConstants.setFontSize (attribs, (int) scaler.getFontSize());
            
            // Offset 0 with length 0 targets the paragraph that contains offset 0.
            c.setParagraphAttributes(0, 0, attribs, true);
            
            setEditable(false);
		}
		
	    @Override
	    protected void paintComponent(Graphics g) {
	    	boolean repaint = false;

	    	// Each paint counts down from the scaler's size, e.g. 40, 39, 38, with the preferred
	    	// height recomputed after every step.
	    	size = (int) scaler.getFontSize();
	    	// reduce the font size until the text would fit into the element
	    	while (size > 1 && getPreferredSize().height > getSize().height) {
	    		SimpleAttributeSet attribs = new SimpleAttributeSet();
	    		StyleConstants.setFontSize (attribs, --size);
				getStyledDocument().setParagraphAttributes(0, getStyledDocument().getLength(), attribs, false);
				
				repaint = true;
			}
	    	
	    	// The document changed during this paint, so another paint is queued to draw with the
	    	// final size.
	    	if (repaint)
	    		repaint();
	    	
	    	super.paintComponent(g);
	    }
	}
}
