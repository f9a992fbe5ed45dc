package de.mimeren.fleppo.player.panel.exercises.animation;

import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;

/**
 * Diese Klasse enthält das Interface einer Animation.
 * Die Subklassen dienen der Definition der speziellen Animationen.
 *
 */
public abstract class Animation {   
    
    /**
     * Values for status: subclasses move it from waiting to running to stopped. The Animator ends
     * its timer once every animation reports that it has stopped.
     */
    public static final int STAT_WAITING = 0;
    public static final int STAT_RUNNING = 1;
    public static final int STAT_STOPPED = 2;
    
    /**
     * Das zu animierende Objekte.
     */
    private  Element animatedElement = null; 
    
    /**
     * Der anzeigte Status der laufenden Animation. 
     */
    protected int status = STAT_WAITING;
    
    /**
     * Diese Methode dient der Auswahl der zu animierenden Elemente.
     */
    public void setAnimatedItem(Element target) {
        // The Animator sets this when the animation is added. IntervallAnimation dereferences it
        // on start, on stop and on every step, so it must be set before any of these run.
        animatedElement = target;
    }
    
    /**
     * Diese Methode startet die Animation.
     * Sie führt den Start durch und startet einen Timer um die Repaints 
     * anzustoßen.
     */
    public abstract void startAnimation();
    
    /**
     * Diese Methode stoppt die Animation.
     * Sie ähnelt dem Starten
     */
    public abstract void stopAnimation();
    
    /**
     * Diese Methode führt einen Animations Schritt aus und muss daher 
     * implementiert werden.
     */
    public abstract void doAnimation();
  
    /**
     * Diese Methode verweist auf das zu animierende Element. 
     */
    protected Element getAnimatedElement() {
        return this.animatedElement;
    }
    
    /**
     * Diese Methode liefert ob Schreiben mit der Animation aufgehoert hat.
     */
    protected abstract boolean hasStopped();
}
