/*
 * A Swing panel for a word-guessing game draws one fixed-width cell per character of the longest
 * accepted solution and lets the user overwrite single cells with the keyboard. setHiddenText must
 * run first, because it creates the solution list, the cell color arrays and the space-padded text
 * that the key handlers, validation and painting all index into. validation compares the typed
 * text with the closest solution, colors the cells and moves the caret to the first wrong cell.
 * showClosestMatches uses a Swing Timer to flash solutions over the user's text and then restores
 * it. paintComponent fits the font to the panel size and notifies PropertyEventListeners when the
 * largest fitting font size changes.
 */
package de.mimeren.fleppo.player.panel.elements;

import de.mimeren.fleppo.lib.collection.CollectionTools;
import de.mimeren.fleppo.lib.collection.Filter;
import de.mimeren.fleppo.lib.collection.Result;
import de.mimeren.fleppo.lib.collection.TypeTransformer;
import de.mimeren.fleppo.player.panel.elements.helpers.MouseClick;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.fleppo.player.settings.UserSettings;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class InputBox2 extends Panel
{
	public static final Color COLOR_MATCH = new Color(40, 200, 40);
	public static final Color COLOR_DISMATCH = new Color(230, 40, 40);
	public static final Color COLOR_NORMAL = new Color(220, 220, 220);
	public static final Color COLOR_WRONGPOSITION = new Color(255, 255, 0);
	public static final Color COLOR_WRONGSIZE = new Color(160, 220, 160);

	public static final int INVALID_POSITIONS = -1;
	public static final int INVALID_CHARACTER_SIZE = -2;

	private Color clrBackground = Color.WHITE;
	private Color clrMatch = COLOR_MATCH;
	private Color clrMismatch = COLOR_DISMATCH;
	private Color clrNormal = COLOR_NORMAL;
	private Color clrWrongPosition = COLOR_WRONGPOSITION;
	private Color clrWrongCharacterSize = COLOR_WRONGSIZE;

	/**
	 * When true, the next paint re-reads the character metrics from the current font and resets
	 * the minimum and preferred sizes.
	 */
	private boolean revalidateSizes = true;
	private double characterWidth = -1;
	private int characterHeight = -1;
	private Font font = new Font("Courier New", Font.BOLD, 20);

	/**
	 * Null until setHiddenText runs.
	 */
	private List<char[]> hiddenTexts; // accepted solutions
	/**
	 * Holds one character per cell, padded with spaces. The key handlers replace single
	 * characters, so its length does not change when the user types.
	 */
	private String textShown = "";
	/**
	 * Saves the user's text while showClosestMatches shows solutions in its place.
	 */
	private String textShownTmp = "";

	private Point translation = new Point(0, 0);

	private InsetsD border = new InsetsD(3, 15, 3, 3);

	/**
	 * clrHiddenBG is the array that gets painted. It refers to clrDefaultBG, except during a
	 * flash, when it refers to clrMatchingBG, which is filled with the match color.
	 */
	private Color[] clrHiddenBG;
	private Color[] clrDefaultBG;
	private Color[] clrMatchingBG;
	private int maximumWordLength;
	private Timer timer;
	/**
	 * Size at the last paint. A difference means the font size has to be fitted again.
	 */
	private Dimension oldSize = new Dimension(0, 0);
	/**
	 * Largest font size that fits the current panel size, as found by paintComponent.
	 */
	private float maximumFontSize = Float.MAX_VALUE;

	private boolean disallowEditing = false;
	private boolean textChanged = false;
	private boolean ignoreCase = true;

	private boolean showCaret = false;
	/**
	 * Index of the cell that the next typed character overwrites, ranging from 0 to
	 * maximumWordLength.
	 */
	private int caretPos = 1;
	private boolean autoSizing = false;
	/**
	 * Only SwingConstants.CENTER changes the layout; any other value places the cells at the left
	 * edge.
	 */
	private int hAlighnment = SwingConstants.LEFT;

	/**
	 * Demo: three alternatives give 11 cells, and Enter triggers validation.
	 */
	public static void main(String[] args)
	{
		final InputBox2 box = new InputBox2();
		box.setHiddenText("Tomatensaft", "Tomatenmark", "1");
		box.setSize(300, 200);
		box.setPreferredSize(box.getSize());
		box.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					box.validation();
			}

		});
		JFrame jf = new JFrame("Teste mich");
		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jf.setBounds(300, 200, 800, 200);
		JPanel jp = new JPanel();
		jp.add(box);
		jf.add(jp);
		jf.pack();
		// Fills the cells with "Tomat" from the first alternative and places the caret at index 5.
		box.showFirstCharacters(5);
		jf.setBackground(Color.black);
		jf.setVisible(true);
		jf.repaint();

	}

	public InputBox2(boolean autoFontSize)
	{
		this();
		this.autoSizing = autoFontSize;
	}
	
	public InputBox2()
	{
		setBackground(null);
		setOpaque(false);

		setFocusable(true);
		// Takes keyboard focus as soon as the box is added to a visible hierarchy.
		addAncestorListener(new AncestorListener() {

			@Override
			public void ancestorAdded(AncestorEvent event)
			{
				requestFocusInWindow();
				invalidate();
				repaint();
			}

			@Override
			public void ancestorRemoved(AncestorEvent event)
			{
			}

			@Override
			public void ancestorMoved(AncestorEvent event)
			{
			}
		});

		this.addMouseListener(new MouseClick(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e)
			{
				requestFocusInWindow();
			}
		}));

		addKeyListener(new KeyAdapter() {

			@Override
			synchronized public void keyPressed(KeyEvent e)
			{
				// The other key code is handled the same way as VK_LEFT.
				if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == 226)
				{
					if (caretPos > 0)
					{
						DecCaret();
						repaint();
					}
					return;
				}
				if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == 227)
				{
					if (caretPos < maximumWordLength)
					{
						IncCaret();
						repaint();
					}
				}
			}

			@Override
			synchronized public void keyTyped(KeyEvent e)
			{
				// A blocked edit returns before textChanged is set.
				if (disallowEditing)
				{
					return;
				}
				// Backspace moves the caret left and blanks that cell without shifting later
				// cells. Example: "Tomat" with the caret at 5 becomes "Toma" with the caret at 4.
				if (e.getKeyChar() == '\b')
				{
					if (caretPos > 0)
					{
						DecCaret();
						textShown = textShown.substring(0, caretPos) + " " + textShown.substring(caretPos + 1);
						repaint();
					}
				} else if (e.getKeyChar() == (char) 127)
					// DEL pressed
				{
					// DEL blanks the cell under the caret and leaves the caret where it is.
					if (caretPos >= 0 && maximumWordLength > caretPos)
					{
						textShown = textShown.substring(0, caretPos) + " " + textShown.substring(caretPos + 1);
						repaint();
					}
				} else
				{
					// Overwrites the cell under the caret and advances the caret. A key typed
					// while the caret is past the last cell is ignored.
					if (e.getKeyChar() != KeyEvent.VK_ENTER)
						if (caretPos < maximumWordLength)
						{
							textShown = textShown.substring(0, caretPos) + e.getKeyChar() + textShown.substring(caretPos + 1);
							IncCaret();
							repaint();
						}
				}

				// Set for every typed key while editing is allowed, including Enter and ignored
				// keys.
				textChanged = true;
			}

		});
		this.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e)
			{
				showCaret = true;
				repaint();
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				showCaret = false;
				repaint();
			}

		});

	}

	/**
	 * While editing is disallowed, the caret cannot move past the end of the trimmed text.
	 * Otherwise it stops at maximumWordLength.
	 */
	private void IncCaret()
	{
		if (disallowEditing)
			if (caretPos >= getMomentaryWordLength())
				return;
		if (caretPos < maximumWordLength)
			caretPos++;
	}

	private void DecCaret()
	{
		if (caretPos > 0)
			caretPos--;
	}

	/**
	 * @param c
	 *            color of the background of the input box
	 */
	public void setBackgroundColor(Color c)
	{

		clrBackground = c;
	}

	public boolean isIgnoreCase()
	{
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase)
	{
		this.ignoreCase = ignoreCase;
	}

	/**
	 * Only new validations use these colors. Cells that are already colored keep their colors, and
	 * clrDefault fills cells on setHiddenText or on setUserText with reset.
	 */
	public void setColors(Color clrMatch, Color clrMismatch, Color clrPosError, Color clrSizeError, Color clrDefault)
	{
		this.clrMatch = clrMatch;
		this.clrMismatch = clrMismatch;
		this.clrNormal = clrDefault;
		this.clrWrongPosition = clrPosError;
		this.clrWrongCharacterSize = clrSizeError;
		repaint();
	}

	public Validation validation()
	{
		return validation(true);
	}

	/**
	 * Checks the cases in a fixed order: exact match, match ignoring case, same calcHistogramm
	 * result, and otherwise a cell-by-cell comparison. retVal records the lowest index of a wrong
	 * cell.
	 */
	public Validation validation(boolean markFalsePositions)
	{
		// Ends any flash first, so the user's text is compared instead of a displayed solution.
		abortTimer();
		textChanged = false;
		Validation res = Validation.Mismatch;
		char[] sol = textShown.toCharArray();

		// Turns trailing '_' marks from an earlier mismatch back into blanks. Example: "Tom__"
		// becomes "Tom  ".
		for (int i = sol.length - 1; i >= 0; i--)
		{
			if (sol[i] == '_')
				sol[i] = ' ';
			else
				break;

		}
		textShown = new String(sol);
		int retVal = Integer.MAX_VALUE;
		
		// Reads element 0 of the closest matches, so at least one hidden text must exist.
		String solution = getMostLikeyMatch();
		String solution2 = solution.toLowerCase();
		String userstring2 = textShown.trim().toLowerCase();
		char[] userstring = textShown.trim().toCharArray();
		int[] solutionHistogramm = InputBox.calcHistogramm(solution.toLowerCase());
		int[] userHistogramm = InputBox.calcHistogramm(userstring2);

		// The branches write to clrDefaultBG or clrHiddenBG. After abortTimer these refer to the
		// same array.
		if (isCorrect())
		{
			for (int i = 0; i < clrDefaultBG.length; i++)
				clrDefaultBG[i] = clrMatch;
			res = Validation.Match;
		} else if (isCorrectIgnoreCase())
		{
			char[] capsSol = getCorrectMatchIgnoreCase().toCharArray();

			for (int i = 0; i < capsSol.length; i++)
			{
				boolean correct = textShown.charAt(i) == capsSol[i];

				// Cells that differ only in case get clrWrongCharacterSize.
				clrDefaultBG[i] = correct ? clrMatch : clrWrongCharacterSize;
				if (!correct)
					retVal = Math.min(retVal, i);

			}
			res = Validation.MatchButCapitals;
		} else if (Arrays.equals(solutionHistogramm, userHistogramm))
		{
			// Runs when both lowercased strings give equal calcHistogramm results. Each cell is
			// compared at its own index.
			for (int i = 0; i < userstring2.length(); i++)
			{
				if (userstring2.charAt(i) == solution2.charAt(i))
				{
					if (textShown.charAt(i) != solution.charAt(i))
					{
						clrHiddenBG[i] = clrWrongCharacterSize;
						retVal = Math.min(retVal, i);
					} else
						clrHiddenBG[i] = clrMatch;
				} else
				{
					clrHiddenBG[i] = clrWrongPosition;
					retVal = Math.min(retVal, i);
				}

			}

			res = Validation.MatchButPositions;
		} else
		{

			// Eingabe mit richtiger Lang und Laenge vergleichen und
			// Unterschiede kennzeichnen
			char[] generatedSolution = textShown.toCharArray();
			// Example with the solution "Tomatensaft" and the input "tomaXensaft": cell 0 turns
			// green and is corrected to 'T', and cell 4 turns red and becomes '_' when marking, so
			// the caret moves to 4.
			for (int i = 0; i < textShown.length(); i++)
			{
				boolean correctSize = false;
				boolean correct = false;
				if (i < solution.length())
				{
					correct = solution.charAt(i) == textShown.charAt(i);
					correctSize = solution.toLowerCase().charAt(i) == textShown.toLowerCase().charAt(i);
				}
				if (correct)
					this.clrDefaultBG[i] = clrMatch;
				else if (correctSize)
				{
					this.clrDefaultBG[i] = this.clrMatch;
					// A letter that matches when case is ignored is replaced with the solution's
					// case and counts as a match.
					generatedSolution[i] = solution.charAt(i);
				} else if (generatedSolution[i] != ' ' || (generatedSolution[i] == ' ' && i < getShortestSolutionLength()))
				{
					// A non-blank wrong cell is marked, and so is a blank within the length of the
					// shortest solution. Blanks beyond that length are left alone.
					clrDefaultBG[i] = clrMismatch;
					if (markFalsePositions)
						generatedSolution[i] = '_';
					retVal = Math.min(retVal, i);
				}
			}

			textShown = new String(generatedSolution);

			// Scores of 50 or more count as PartialMatch.
			if (getRightAmount() < 50)
				res = Validation.Mismatch;
			else
				res = Validation.PartialMatch;
		}
		// Moves the caret to the first wrong cell.
		if (retVal != Integer.MAX_VALUE)
			caretPos = retVal; // caretPos set to the first offence
		if(caretPos>getMomentaryWordLength()) // avoids caret showing after end of user text
			caretPos=getMomentaryWordLength();

		invalidate();
		repaint();
		return res;

	}

	/**
	 * Returns 0 for an empty list.
	 */
	private int getShortestSolutionLength()
	{
		if (hiddenTexts.isEmpty())
			return 0;
		int min = hiddenTexts.get(0).length;
		for (char[] hiddenText : hiddenTexts)
			min = Math.min(min, hiddenText.length);
		return min;
	}

	/**
	 * Leading blanks are also removed by trim.
	 */
	private int getMomentaryWordLength()
	{
		return textShown.trim().length();

	}

	/**
	 * Returns the first alternative that equals the trimmed text when case is ignored, or null.
	 */
	public String getCorrectMatchIgnoreCase()
	{
		String s = null;
		for (char[] hiddenText : hiddenTexts)
			if (textShown.trim().equalsIgnoreCase(new String(hiddenText)))
			{
				s = new String(hiddenText);
				break;
			}
		return s;
	}

	public boolean isCorrectIgnoreCase()
	{
		return getCorrectMatchIgnoreCase() != null;
	}

	public boolean isCorrect()
	{
		boolean res = false;
		for (char[] hiddenText : hiddenTexts)
			res = res || textShown.trim().equals(new String(hiddenText));
		return res;
	}

	/**
	 * The callback treats a null running result as 0 and keeps the best score across all
	 * solutions. The score is then scaled to a percentage and rounded by adding 0.5 and
	 * truncating.
	 */
	public int getRightAmount()
	{
		float min = 0;
		final int shown = this.textShown.trim().length();
		return (int) (100 * CollectionTools.calculate(hiddenTexts, new Result<Float, char[]>() {

			@Override
			public Float apply(char[] sol, Float result)
			{
				if (result == null)
					result = 0f;

				int dist = 0;
				if (isIgnoreCase())
					dist = StringUtils.getDistanceIgnoreCase(textShown.trim(), new String(sol));
				else
					dist = StringUtils.getDistance(textShown.trim(), new String(sol));
				// Example: a solution of 11 characters at a StringUtils distance of 2 gives 9/11 ≈
				// 0.818, which becomes 82.
				float foo = (float) (sol.length - dist) / sol.length;
				// Typing more characters than the solution has lowers the score by the excess
				// divided by the solution length.
				if (shown > sol.length)
					foo -= ((float) (shown - sol.length)) / sol.length;
				result = Math.max(foo, result);

				return result;
			}
		}) + 0.5);

	}

	/**
	 * Returns at most max solutions, sorted by DistanceComparator against the trimmed text.
	 * Solutions with the same calcHistogramm result as the input are moved to the front.
	 */
	public List<String> getClosestMatches(int max)
	{
		List<String> res = CollectionTools.transform(hiddenTexts, new TypeTransformer<char[], String>() {

			@Override
			public String apply(char[] from)
			{
				return new String(from);
			}
		});
		Collections.sort(res, new StringUtils.DistanceComparator(textShown.trim()));
		final int[] userstring = InputBox.calcHistogramm(textShown.toLowerCase().trim());
		List<String> exactMatchesOnly = CollectionTools.filter(res, new Filter<String>() {

			@Override
			public boolean apply(String e)
			{
				return Arrays.equals(InputBox.calcHistogramm(e.toLowerCase()), userstring);
			}
		});
		// Moves the solutions with equal histograms ahead of the rest.
		res.removeAll(exactMatchesOnly);
		exactMatchesOnly.addAll(res);
		// Reversing, removing from index 0 and reversing again keeps the first max entries.
		Collections.reverse(exactMatchesOnly);
		while (exactMatchesOnly.size() > max)
			exactMatchesOnly.remove(0);
		Collections.reverse(exactMatchesOnly);
		return exactMatchesOnly;
	}

	public String getMostLikeyMatch()
	{
		List<String> list = getClosestMatches(1);
		return list.get(0);
	}

	/**
	 * Shows one solution per Timer tick, using the interval from UserSettings, and disables
	 * editing while this runs.
	 */
	public void showClosestMatches(int max)
	{
		final List<String> list = getClosestMatches(max);
		final int maxItems = Math.min(max, list.size());

		abortTimer();
		allowEditing(false);
		textShownTmp = textShown;
		int time = UserSettings.getBlinkTime();
		// Example: max 3 with two alternatives gives maxItems 2, so ticks one and two show a
		// solution and tick three restores the user's state.
		timer = new Timer(time, new ActionListener() {
			private int index = 0;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (index >= maxItems)
				{
					((Timer) e.getSource()).stop();
					allowEditing(true);
					textShown = textShownTmp;
					clrHiddenBG = clrDefaultBG;
				} else
				{
					clrHiddenBG = clrMatchingBG;
					textShown = list.get(index);
					index++;
				}
				invalidate();
				repaint();
			}
		});
		timer.start();

	}

	/**
	 * Restores what the final Timer tick would have restored, so an interrupted flash does not
	 * leave a solution in place of the user's text.
	 */
	private void abortTimer()
	{
		if (timer != null && timer.isRunning())
		{
			timer.stop();
			allowEditing(true);
			textShown = textShownTmp;
			clrHiddenBG = clrDefaultBG;

		}
	}

	/**
	 * Setting revalidateSizes makes the next paint measure the new font.
	 */
	public void setTextFont(Font f)
	{
		this.font = f;
		revalidateSizes = true;
		invalidate();
		revalidate();
		repaint();
	}

	/**
	 * Replaces the user's input with the first amount characters of the first alternative. The
	 * caret is capped at that alternative's length.
	 */
	public void showFirstCharacters(int amount)
	{
		textShown = "";
		for (int i = 0; i < maximumWordLength; i++)
			textShown += (i < amount && i < hiddenTexts.get(0).length) ? hiddenTexts.get(0)[i] : ' ';
		caretPos = (amount < hiddenTexts.get(0).length) ? amount : hiddenTexts.get(0).length;
		repaint();
	}

	/**
	 * Sizes the cells and color arrays to the longest alternative and blanks the text with that
	 * many spaces. Example: "Tomatensaft", "Tomatenmark" and "1" give 11 cells.
	 */
	public void setHiddenText(String... alternatives)
	{
		hiddenTexts = new ArrayList<char[]>();
		revalidateSizes = true;
		int max = Integer.MIN_VALUE;
		int min = Integer.MAX_VALUE;
		for (String sol : alternatives)
		{
			max = Math.max(max, sol.length());
			min = Math.min(min, sol.length());
			hiddenTexts.add(sol.toCharArray());
		}
		clrDefaultBG = new Color[max];
		clrMatchingBG = new Color[max];
		textShown = "";
		for (int i = 0; i < max; i++)
		{
			clrDefaultBG[i] = clrNormal;
			clrMatchingBG[i] = clrMatch;
			textShown += " ";
		}
		clrHiddenBG = clrDefaultBG;
		caretPos = 0;
		maximumWordLength = max;
		invalidate();
		repaint();
	}

	public String getUserText()
	{
		return textShown.trim();
	}

	/**
	 * The string is stored as given.
	 */
	public void setUserText(String s, boolean resetColors)
	{
		abortTimer();
		this.textShown = s;
		if (resetColors)
			for (int i = 0; i < clrDefaultBG.length; i++)
				clrDefaultBG[i] = clrNormal;
		repaint();

	}

	public Font getTextFont()
	{
		return font;
	}

	public float getMaximumFontSize()
	{
		return maximumFontSize;
	}

	/**
	 * On a size change, only the font size is fitted and a repaint is scheduled. The cells are
	 * drawn on the next paint.
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.setFont(font);
		double size = 1.0; // Wieviel der maximalen Vertikalen belegt werden
							// soll

		if (revalidateSizes)
		{
			// characterWidth is the widest advance plus 1 pixel.
			characterHeight = g.getFontMetrics().getMaxAscent() + g.getFontMetrics().getMaxDescent();
			characterWidth = g.getFontMetrics().getMaxAdvance() + 1;
		}

		int height = (int) (border.getTop() + border.getBottom() + characterHeight * size);
		int maxCharacterWidth = (int) Math.ceil(characterWidth);
		int bw = 3; // Abstand zwischen den zu erratenden Buchstaben
		// Natural width is cells × (cell width + 3-pixel gap) plus the left and right borders.
		// Example: with an advance of 12 the cell width is 13, so 11 cells take 11 × 16 + 15 + 3 =
		// 194 pixels.
		int width = (int) (maximumWordLength * (maxCharacterWidth + bw) + border.getLeft() + border.getRight());
		int leftGap = 0;
		if (this.hAlighnment == SwingConstants.CENTER)
			leftGap = (this.getSize().width - width) / 2;
		// Centers vertically in every case, and horizontally only when the alignment is CENTER.
		translation = new Point(leftGap, (getSize().height - height) / 2);
		boolean adjustmentNeeded = oldSize.height != getSize().height || oldSize.width != getSize().width;
		if (adjustmentNeeded)
		{
			oldSize = new Dimension(getSize());
			int tmpWidth = width;
			int tmpHeight = height;
			float tmpFontsize = font.getSize2D();
			int bh = (int) border.getTop() + (int) border.getBottom();
			int bw2 = (int) border.getLeft() + (int) border.getRight();
			// Grows the font one point at a time until it no longer fits, then steps back one
			// point.
			if (width < getSize().width && height < getSize().height)
			{
				while (tmpWidth < getSize().width && tmpHeight < getSize().height)
				{
					tmpFontsize++;
					FontMetrics fm = g.getFontMetrics(font.deriveFont(tmpFontsize));
					tmpWidth = bw2 + this.translation.x + (bw + fm.getMaxAdvance()) * maximumWordLength;
					tmpHeight = bh + fm.getMaxAscent() + fm.getMaxDescent();
				}
				tmpFontsize -= 1;

			}
			// Shrinks the font until both the width and the height fit.
			if (width > getSize().width || height > getSize().height)
			{
				while (tmpWidth > getSize().width || tmpHeight > getSize().height)
				{
					tmpFontsize--;
					FontMetrics fm = g.getFontMetrics(font.deriveFont(tmpFontsize));
					tmpWidth = bw2 + this.translation.x + (bw + fm.getMaxAdvance()) * maximumWordLength;
					tmpHeight = bh + fm.getMaxAscent() + fm.getMaxDescent();
				}

			}
			// Listeners are called only when the fitted size differs from the previous one.
			if (this.maximumFontSize != tmpFontsize)
				fireNewMaximumFontSizeEvent(new PropertyEvent(this));
			this.maximumFontSize = tmpFontsize;

			// Forces new metrics on the next paint, because autoSizing may have changed the font.
			revalidateSizes = true;
			if (this.autoSizing)
				font = font.deriveFont(tmpFontsize);
			super.paintComponent(g);
			repaint();
			return;
		}

		// Hintergrund
		g.setColor(clrBackground);
		// Paints the background color as a fixed 2000-pixel-wide strip at the height of the cells.
		g.fillRect(0, translation.y, 2000, height);

		// Number of cells to paint: the shortest solution at least as long as the trimmed input,
		// but never fewer than caretPos. Example: with lengths 11, 11 and 1, an empty input and
		// the caret at 0 give one cell, and the input "Tom" gives 11.
		int maxWordLengthForAllsize = CollectionTools.calculate(hiddenTexts, new Result<Integer, char[]>() {

			@Override
			public Integer apply(char[] sol, Integer result)
			{
				if (result == null)
					result = Integer.MAX_VALUE;
				if (sol.length >= getMomentaryWordLength())
					result = Math.min(result, sol.length);
				return Math.max(result, caretPos);
			}
		});

		for (int i = 0; i < maxWordLengthForAllsize; i++)
		{
			g.setColor(clrHiddenBG[i]);
			g.fillRect((int) border.getLeft() + translation.x + i * (bw + maxCharacterWidth), translation.y + (int) border.getTop(),
					maxCharacterWidth, (int) (characterHeight * size));
		}

		g.setColor(Color.black);
		for (int i = 0; i < textShown.length(); i++)
		{
			int cw = g.getFontMetrics().charWidth(textShown.charAt(i));

			// Centers each glyph in its cell, moved 1 pixel left when the margin exceeds 1.
			// Example: width 13 and glyph 9 give (13 - 9) / 2 = 2, then 1.
			int border = (int) ((this.characterWidth - cw) / 2.0);
			if (border > 1)
				border--;
			g.drawString(textShown.substring(i, i + 1), border + translation.x + (int) this.border.getLeft() + i * (bw + maxCharacterWidth),
					translation.y + (int) this.border.getTop() + g.getFontMetrics().getMaxAscent());
		}

		if (revalidateSizes)
		{
			this.setMinimumSize(new Dimension(width, (int) (characterHeight * size) + 2 * translation.y));
			// The preferred width is 1.5 times the natural width, and the vertical offset is added
			// above and below.
			this.setPreferredSize(new Dimension((int) (width * 1.5), (int) (characterHeight * size) + 2 * translation.y));
			revalidateSizes = false;
			invalidate();
		}

		if (showCaret)
		{
			g.setColor(new Color(100, 100, 100));
			// Draws an I-beam: a top bar, a stem and a bottom bar, each pixel thick. pixel is at
			// most 5. Example: width 13 gives 3.
			int pixel = (int) Math.min(.3 * characterWidth, 5);
			Point p = new Point(translation);
			p.x = (int) (p.x + border.getLeft());
			p.y = (int) (p.y + border.getTop());
			// Places the I-beam in the gap before the caret's cell, clamped at x 0.
			p.x += caretPos * (maxCharacterWidth + bw) - pixel - bw;
			p.x = Math.max(p.x, 0);
			g.fillRect(p.x, p.y, 3 * pixel, pixel);
			g.fillRect(p.x + pixel, p.y, pixel, characterHeight);
			g.fillRect(p.x, p.y + characterHeight, 3 * pixel, pixel);
		}

	}

	/**
	 * Listeners are kept in the listenerList inherited from the panel.
	 */
	public void addPropertyListener(PropertyEventListener l)
	{
		listenerList.add(PropertyEventListener.class, l);

	}

	public void removePropertyListener(PropertyEventListener l)
	{
		listenerList.remove(PropertyEventListener.class, l);
	}

	private void fireNewMaximumFontSizeEvent(final PropertyEvent evt)
	{
		// Each listener is called later on the event dispatch thread, after the current paint has
		// finished.
		for (final PropertyEventListener el : listenerList.getListeners(PropertyEventListener.class))
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run()
				{
					el.OnNewMaximumFontSize(evt);

				}
			});
	}

	/**
	 * True once a key has been typed since the last validation.
	 */
	public boolean isEditedAfterValidation()
	{
		return textChanged;
	}

	/**
	 * No repaint is triggered here.
	 */
	public void setHorizontalAlignment(int p)
	{
		this.hAlighnment = p;
	}

	/**
	 * Also shows or hides the caret. The focus listener sets the caret on its own.
	 */
	public void allowEditing(boolean allowEditing)
	{
		disallowEditing = !allowEditing;
		showCaret = allowEditing;

	}

	/**
	 * Notified when paintComponent finds a new largest fitting font size.
	 */
	public static interface PropertyEventListener extends EventListener
	{
		public void OnNewMaximumFontSize(PropertyEvent evt);

	}

	public static class PropertyEvent
	{

		private InputBox2 sender;

		public PropertyEvent(InputBox2 sender)
		{
			this.sender = sender;
		}

		public InputBox2 getSender()
		{
			return sender;
		}

	}

	/**
	 * Empty implementation, so subclasses override only what they need.
	 */
	public static class PropertyEventAdapter implements PropertyEventListener
	{
		@Override
		public void OnNewMaximumFontSize(PropertyEvent evt)
		{
		}
	}

	/**
	 * Names the branch of validation that produced the result. Mismatch and PartialMatch are
	 * separated by the 50 percent score.
	 */
	public static enum Validation
	{
		Match, PartialMatch, Mismatch, MatchButPositions, MatchButCapitals;
	}

}
