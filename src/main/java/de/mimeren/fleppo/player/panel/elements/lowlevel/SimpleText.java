package de.mimeren.fleppo.player.panel.elements.lowlevel;

import de.mimeren.fleppo.player.panel.elements.lowlevel.text.XLabel;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A Text-container that is capable of showing text only in an automatic, maximum font size.
 */
public class SimpleText extends Element {
	XLabel label;
	FontSizeScaler scaler;

	/**
	 * Constructor with default scaler.
	 * 
	 * @param text
	 *            Label text.
	 */
	public SimpleText(String text) {
		this(text, new FontSizeScaler());
	}

	/**
	 * Create a element.
	 * 
	 * @param text
	 *            Label text.
	 * @param scale
	 *            Font scaler instance.
	 */
	public SimpleText(String text, FontSizeScaler scale) {
		super();
		// No point counts as inside, so mouse hit-testing passes through the label to this
		// element.
		label = new XLabel(text) {
			@Override
			public boolean contains(int x, int y) {
				return false;
			}
		};
		scaler = scale;

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				OnResize();
			}
		});

		// BorderLayout makes the label fill the element, so the scaler size follows the element
		// size.
		setLayout(new BorderLayout());
		label.setTextFont(scaler.getSizedFont());
		add(label);
	}

	/**
	 * Recalculates the font on every resize, with no check whether the size changed.
	 */
	protected synchronized void OnResize() {
		scaler.recalcFontSize();
		updateFontSize();
	}

	protected void updateFontSize() {
		label.setTextFont(scaler.getSizedFont());
	}

	public void setText(String t) {
		label.setText(t);
	}

	public String getText() {
		return label.getText();
	}
}
