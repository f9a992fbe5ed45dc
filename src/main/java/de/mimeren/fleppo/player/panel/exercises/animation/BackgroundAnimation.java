package de.mimeren.fleppo.player.panel.exercises.animation;

import java.awt.Color;
import java.awt.Image;

/**
 * Diese Klasse stellt Parameter für eine Hintegrundänderung eines Elements bereit.
 *
 */
public class BackgroundAnimation extends IntervallAnimation {
	
	/**
	 * Entry 0 is also what stopAnimation sets, so after stopping the element keeps green.
	 */
	public static final Color[] HighlightGREEN = new Color[]{Color.green, null};
	
	/**
	 * Entweder wird ein Array mit mehreren Farben bereitgestellt. 
	 */
    private Color colors[] = null;
    
    /**
     * oder ein Array mit mehreren Bildern.
     * 
     * In diesem Fall wird die Background-Image Eigenschaft des Elements verändert.
     */
    private Image images[] = null;    
    
    /**
     * Interne Zähler für die nächste Farbe.
     */
    private int vector = 0;             

    /**
     * Erzeuge eine Animation, bei der die Hintergrundfarbe nacheinander die übergebenen Werte annimmt
     * beziehungsweise die übergebenen Bilder angezeigt werden.
     * 
     * @param colors Dei Farben für die Hintergundänderung.
     * @param intervall das Interval zwischen zwei Änderungen in Millisekunden.
     * @param stopAfter Animation nach einer bestimmten Zeit stoppen. Wenn dieser Wert = 0 ist dann
     *                  endet die Animation nicht.
     */
    public BackgroundAnimation(Color[] colors, long intervall, long stopAfter) {
        // Exactly one of colors and images is non-null. Every method chooses between them by
        // testing colors.
        super(intervall, stopAfter);
        this.colors = colors;
        this.images = null;
    }

    /**
     * @see #BackgroundAnimation(Color[], long, long)
     * 
     * @param images Die Bilder für die Hintergundänderung.
     * @param intervall das Interval zwischen zwei Änderungen in Millisekunden.
     * @param stopAfter Animation nach einer bestimmten Zeit stoppen. Wenn dieser Wert = 0 ist dann
     *                  endet die Animation nicht.
     */
    public BackgroundAnimation(Image[] images, long intervall, long stopAfter) {
        super(intervall, stopAfter);
        this.colors = null;
        this.images = images;
    }
    
    /**
     * Diese Methode stoppt die Animation. 
     */
    public void stopAnimation() {
        super.stopAnimation();
        // Shows entry 0 again, which needs a non-empty array.
        if (this.colors != null)
            this.getAnimatedElement().setBackground(this.colors[0]);
        else
            this.getAnimatedElement().setBackgroundImage(this.images[0]);
    }

    /**
     * Diese Methode zeichnet ein Bild der laufenden Animation.
     */
	public void doAnimation() {
        // Once the stop time has passed, the status check makes the stop happen on one tick only.
        // Later ticks just return.
        if (this.hasFinished()) {
        	if (status == Animation.STAT_RUNNING)
        		stopAnimation();
            return;
        }
        
        // vector counts shown frames and is taken modulo the length. With two colors the frames go
        // 0, 1, 0, 1, starting at entry 0.
        if (this.showNextFrame()) {
            if (this.colors != null)
                this.getAnimatedElement().setBackground(this.colors[this.vector % this.colors.length]);
            else
                this.getAnimatedElement().setBackgroundImage(this.images[this.vector % this.images.length]);

            this.vector++;
        }
    }
}
