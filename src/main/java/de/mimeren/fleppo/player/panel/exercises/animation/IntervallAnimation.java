package de.mimeren.fleppo.player.panel.exercises.animation;

/**
 * Diese Klasse enthält den gemeinsamen Kern der Intevall basierten Animationen. 
 *
 */
public abstract class IntervallAnimation extends Animation {
    /**
     * A stopAfter of 0 means no end. hasFinished treats stopTime 0 as endless.
     */
    public static final long INFINTY_ANIMATION = 0;
    
    /**
     * Zwischen der Ticks in Nanosekunden.
     */
    private long changeIntervall = 0;
    
    /**
     * Anfangszeitpunkt der Animation.
     */
    private long startTime = 0;
    
    /**
     * Stopzeitpunkt der Animation.
     */
    private long stopTime = 0; 
    
    /**
     * Letzte Ausführung der Animation.
     */
    private long lastExecution = 0;

    /**
     * Konstruktor dieser Klasse.
     * 
     * @see #INFINTY_ANIMATION
     * 
     * @param intervall Intervall in Millisekunden zwischen zwei Animation-Schritten.
     * @param stopAfter Animation nach einer bestimmten Zeit stoppen. Wenn dieser Wert = 0 ist dann
     *                  endet die Animation nicht.
     */
    public IntervallAnimation(long intervall, long stopAfter) {
        super();
        // Milliseconds to nanoseconds: 40 ms becomes 40,000,000 ns.
        this.changeIntervall = intervall * 1000000;
        // Holds a duration until startAnimation turns it into an absolute System.nanoTime
        // deadline.
        this.stopTime = stopAfter * 1000000;
    }
    
    /**
     * Überschreibe Standard-Construktor um diesen privat zu machen.
     */
    @SuppressWarnings("unused")
    private IntervallAnimation() {
        super();
    }
    
    /**
     * Diese Methode übernimmt das Erstellen und Setzen der Start und Stop Zeit-Parameter.
     */
    public void startAnimation() {
        super.status = Animation.STAT_RUNNING;
        this.startTime = System.nanoTime();
        this.lastExecution = startTime;
        
        if (this.stopTime > 0) {
            // For example, 2000 ms gives a deadline of startTime + 2,000,000,000.
            this.stopTime = startTime + this.stopTime;
        } 
        
        // Locks the element while running. stopAnimation releases the lock.
        this.getAnimatedElement().setLock(true);
    }
    
    /**
     * Methode um Animation zu stoppen.
     */
    public void stopAnimation() {
        super.status = Animation.STAT_STOPPED;
        this.getAnimatedElement().setLock(false);
    }
    
    /**
     * Prüft ob die Animation beendet ist.
     */
    protected boolean hasFinished() {
        // A deadline of 0 means endless. Otherwise the animation is finished strictly after the
        // deadline.
        return this.stopTime != 0 && System.nanoTime() > this.stopTime;
    }
    
    /**
     * Diese Methode prüft ob der nächste Animationsschritt ausgeführt werden kann.
     */
    protected boolean showNextFrame() {
        final long nanoTime = System.nanoTime();
        boolean ret = true;
        // A frame is due only after more than one interval since the last frame. lastExecution
        // starts at startTime, so the first frame waits one interval.
        ret = (nanoTime - changeIntervall) > lastExecution;
        
        if (ret) {
            // Stores the actual time rather than lastExecution plus the interval, so late timer
            // ticks push later frames back.
            lastExecution = nanoTime;
        }
        
        return ret;
    }

    /**
     * Diese Methode liefert ob Schreiben mit der Animation aufgehoert hat.
     */
    protected boolean hasStopped() {
        // Only stopAnimation sets STAT_STOPPED here.
        return super.status == Animation.STAT_STOPPED;
    }
}
