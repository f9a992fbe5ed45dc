/*
 * Shows text split on newlines as a column of labels, one label per line, arranged by a one-column
 * FleppoLayout grid with one row per label. Every label takes its font from one shared
 * FontSizeScaler. A resize or font change gives all labels the scaler's current font. After that,
 * the smallest maximum font size among the labels is checked and, if it changed, reported to
 * TextEventListeners on the Swing event thread. setText throws away all labels and builds new
 * ones, keeping the first label's auto-scaling set. Size queries stack the line heights and take
 * the widest line.
 */
package de.mimeren.fleppo.player.panel.elements.lowlevel;

import de.mimeren.fleppo.player.panel.elements.lowlevel.text.AutoSizeLabel;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.listeners.FleppoListeners;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.EnumSet;
import java.util.EventListener;

import javax.swing.SwingUtilities;

/**
 * Fleppo component that is capable to display several lines of text.
 */
public class MultiLineText extends SingleLineText {
	/**
	 * Holds one label per text line, in order. It is never empty: the constructor creates one
	 * label, and setText always makes at least one line.
	 */
	private AutoSizeLabel[] label;
	/**
	 * Last minimum font size sent to listeners. It starts at 0, so the first nonzero minimum is
	 * reported.
	 */
	private float lastKnownMaxFontSize = 0;
	private Dimension lastKnownSize = new Dimension(0, 0);
	private FleppoListeners listeners = new FleppoListeners();

	@Override
	public float getMaximumFontSize() {
		// Uses the smallest cap across lines, so a single shared font size fits every line.
		float size = label[0].getMaximumFontSize();
		for (int i = 1; i < label.length; i++)
			size = Math.min(size, label[i].getMaximumFontSize());
		return size;
	}

	@Override
	public void setAutoScaling(EnumSet<AutoSizeLabel.SCALE> dim) {
		for (int i = 0; i < label.length; i++) {
			label[i].setAutoScaling(dim);
			label[i].validate();
		}
	}

	@Override
	public void DoAutoscale() {
		for (int i = 0; i < label.length; i++)
			label[i].DoAutoscale();
	}

	@Override
	public void DoAutoscale(EnumSet<AutoSizeLabel.SCALE> dim) {
		for (int i = 0; i < label.length; i++) {
			// The requested scaling applies to this one autoscale only; each label's own setting
			// is restored afterwards.
			EnumSet<AutoSizeLabel.SCALE> oldScaling = label[i].getAutoScaling();
			label[i].setAutoScaling(dim);
			label[i].DoAutoscale();
			label[i].setAutoScaling(oldScaling);
		}
	}

	public MultiLineText(FontSizeScaler resizer) {
		this(EnumSet.noneOf(AutoSizeLabel.SCALE.class), resizer);
	}

	public MultiLineText(EnumSet<AutoSizeLabel.SCALE> autoScaling) {
		this(autoScaling, new FontSizeScaler());
	}

	public MultiLineText() {
		this(new FontSizeScaler());
	}

	public MultiLineText(EnumSet<AutoSizeLabel.SCALE> autoScaling, FontSizeScaler resizer) {
		// We are only a container; the child labels render the text.
		setOpaque(false);

		// initial label
		label = new AutoSizeLabel[] {
			new AutoSizeLabel(autoScaling) {
				@Override
				public boolean contains(int x, int y) {
					// Returning false keeps the label from being a mouse target, so events reach
					// this container.
					return false;
				}
			}
		};
		// add label
		fitLayout();
		// fitLayout runs before add, so the constraint "0,0" names a cell that already exists in a
		// one-row grid.
		label[0].setTextFont(resizer.getSizedFont());
		add(label[0], "0,0");

		this.fontSizeScaler = resizer;

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				OnResize();
			}
		});
	}

	private void fitLayout() {
		setLayout(FleppoLayout.split(1, label.length));
	}

	@Override
	protected synchronized void OnResize() {
		// The scaler is recalculated only when the current size differs from lastKnownSize.
		if (lastKnownSize.height != getSize().height || lastKnownSize.width != getSize().width) {
			fontSizeScaler.recalcFontSize();
			updateFontSize();
		}
	}
	
	@Override
	protected void checkFontSizeChanged() {
		// With no listeners registered, the comparison and the event are skipped.
		if(listeners.getListenerCount()==0)
			return;
		if (getMaximumFontSize()!=lastKnownMaxFontSize) {
			lastKnownMaxFontSize = getMaximumFontSize();
			fireMaximumFontSizeEvent(lastKnownMaxFontSize);
		}
	}

	/**
	 * Create a new label that displays a multi-line text.
	 * 
	 * @param t
	 *            Text, lines are split by '\n'.
	 */
	public MultiLineText(String t) {
		this();
		setText(t);
	}

	private void updateFontSize() {
		for (int i = 0; i < label.length; i++)
			label[i].setTextFont(fontSizeScaler.getSizedFont());
		checkFontSizeChanged();
	}

	@Override
	public void setRelativeFontSize(double size) {
		fontSizeScaler.setRelativeFontSize(size);
		updateFontSize();
	}
	@Override
	public void setFontSize(double size) {
		fontSizeScaler.setFontSize(size);
		updateFontSize();
	}

	@Override
	public void setText(String text) {
		removeAll();
		AutoSizeLabel oldLabel = label[0];
		// Read before the array is replaced, so the new labels inherit the old scaling.
		EnumSet<AutoSizeLabel.SCALE> autoScaling = oldLabel.getAutoScaling();

		// Trailing empty strings are dropped: "a\nb" gives two lines, "a\n" gives one, and "\n"
		// gives none, which the check below turns into one empty line.
		String[] lines = text.split("\n");
		if (lines.length == 0)
			lines = new String[] { "" };
		label = new AutoSizeLabel[lines.length];
		fitLayout();
		for (int i = 0; i < lines.length; i++) {
			label[i] = new AutoSizeLabel(autoScaling) {
				@Override
				public boolean contains(int x, int y) {
					return false;
				}
			};
			// Gives a first size before layout runs: a height of 90 with 3 lines makes each label
			// 30 high.
			label[i].setSize(getWidth(), getHeight() / lines.length);
			label[i].setText(lines[i]);
			// Line i goes into grid row i of the layout that fitLayout just sized.
			add(label[i], "0," + i);
		}

		// Gives the new labels the scaler's font and may notify listeners.
		updateFontSize();
		revalidate();
		repaint();
	}
	@Override
	@Deprecated
	public void setWrappingText(String text) {
	}

	@Override
	public String getText() {
		StringBuilder b = new StringBuilder(100);
		for (int i = 0; i < label.length; i++) {
			// Rejoins the lines with "\n", so any trailing newlines dropped by setText do not come
			// back.
			b.append(label[i].getText());
			if (i < label.length - 1)
				b.append("\n");
		}
		return b.toString();
	}

	@Override
	public void setTextColor(Color color) {
		for (int i = 0; i < label.length; i++)
			label[i].setForeground(color);
	}

	@Override
	public void setDirection(int dir) {
		for (int i = 0; i < label.length; i++)
			label[i].setDirection(dir);
	}

	public String toString() {
		StringBuilder ret = new StringBuilder(100);

		for (int i = 0; i < label.length; i++) {
			ret.append(label[i].getText());
			if (i < label.length - 1)
				ret.append("; ");
		}

		return ret.toString();
	}

	@Override
	public Dimension getMaximumSize() {
		// Heights add up and the width is the widest line: lines of 100x20 and 80x30 give 100x50.
		Dimension super_max = new Dimension();
		for (int i = 0; i < label.length; i++) {
			Dimension label_max = label[i].getMaximumSize();
			super_max.height += label_max.height;
			super_max.width = Math.max(super_max.width, label_max.width);
		}
		return super_max;
	}

	@Override
	public Dimension getMinimumSize() {
		Dimension super_min = new Dimension();
		for (int i = 0; i < label.length; i++) {
			Dimension label_min = label[i].getMinimumSize();
			super_min.height += label_min.height;
			super_min.width = Math.max(super_min.width, label_min.width);
		}
		return super_min;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension super_pref = new Dimension();
		for (int i = 0; i < label.length; i++) {
			Dimension label_pref = label[i].getPreferredSize();
			super_pref.height += label_pref.height;
			super_pref.width = Math.max(super_pref.width, label_pref.width);
		}
		return super_pref;
	}
	
	public static interface TextEventListener extends EventListener {
		/**
		 * Receives this element and the new minimum font size across its lines.
		 */
		public void MaximumFontSize(Element textElement, float maximumFontSize);
	}

	public void addTextEventListener(TextEventListener l) {
		listeners.add(TextEventListener.class, l);
	}

	public void removeTextEventListener(TextEventListener l) {
		listeners.remove(TextEventListener.class, l);
	}
	private void fireMaximumFontSizeEvent(final float size) {
		// Listeners run later on the event thread, and the size value is fixed when the event is
		// queued.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				TextEventListener[] l = listeners.getListeners(TextEventListener.class);
				for (TextEventListener c : l)
					c.MaximumFontSize(MultiLineText.this, size);
			}
		});
	}
}
