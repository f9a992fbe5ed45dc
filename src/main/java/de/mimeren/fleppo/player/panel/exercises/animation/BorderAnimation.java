package de.mimeren.fleppo.player.panel.exercises.animation;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Diese Klasse stellt Parameter für eine Rahmenänderung eines Elements bereit.
 * 
 */
public class BorderAnimation extends IntervallAnimation {
	/**
	 * Both borders have 7-pixel insets, so switching between them keeps the element's content area
	 * unchanged.
	 */
	public static final Border[] Highlight_GREEN = new Border[]{BorderFactory.createLineBorder(Color.green, 7), BorderFactory.createEmptyBorder(7,7,7,7)};
	
	
	/**
	 * One line border of the given width per color. An empty colors array gives an empty set,
	 * which stopAnimation cannot index.
	 */
	public static Border[] createBorderSet(Color[] colors, int width){
		Border aniBorders[] = new Border[colors.length];
		for (int index = 0; index < aniBorders.length; index++) {
			aniBorders[index] = BorderFactory.createLineBorder(colors[index], width);
		}

		return aniBorders;
	}
	
	/**
	 * Array der Rahmendefinitionen.
	 */
	private Border aniBorders[];

	/**
	 * Interner Zaehler fuer korrekte Auswahl des naechsten Rahmens.
	 */
	private int vector = 0;

	/**
	 * Erzeuge eine Animation, bei der der Rahmen nacheinander auf die übergebenen Werte gesetzt wird nacheinander die
	 * uebergebenen Rahmendefinitionen angezeigt werden.
	 * 
	 * @param borders
	 *            die Rahmendefinitionen, die fuer die Animation herangezogen werden sollen
	 * @param intervall
	 *            das Interval zwischen zwei Änderungen in Millisekunden.
	 * @param stopAfter
	 *            Animation nach einer bestimmten Zeit stoppen. Wenn dieser Wert = 0 ist dann endet die Animation nicht.
	 */
	public BorderAnimation(Border[] borders, long intervall, long stopAfter) {
		super(intervall, stopAfter);
		this.aniBorders = borders;

		// The counter starts at 1, so the first frame shows entry 1, not entry 0. For
		// Highlight_GREEN, that first frame is the empty border.
		vector++;
	}

	/**
	 * Diese Methode setzt die Rahmendefinition des Elements auf die Werte des Elements vor der Animation (sollte mit dem
	 * ersten Eintrag im aniBorder Array identisch sein).
	 */
	@Override
	public void stopAnimation() {
		super.stopAnimation();
		// Sets both the normal and hover border to entry 0, although steps change only the normal
		// border.
		getAnimatedElement().setNormalBorder(this.aniBorders[0]);
		getAnimatedElement().setHoverBorder(this.aniBorders[0]);
	}

	/**
	 * Diese Methode setzt den Rahmen des Elements auf eine der Werte des Animationsarrays.
	 */
	public void doAnimation() {
		if (this.hasFinished()) {
        	if (status == Animation.STAT_RUNNING)
        		stopAnimation();
            return;            
        }

		if (this.showNextFrame()) {
			// Only the normal border changes during the animation.
			getAnimatedElement().setNormalBorder(this.aniBorders[this.vector % this.aniBorders.length]);
			vector++;
		}
	}
}
