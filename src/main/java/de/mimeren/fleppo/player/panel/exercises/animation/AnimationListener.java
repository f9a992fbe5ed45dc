package de.mimeren.fleppo.player.panel.exercises.animation;

import java.util.EventListener;

/**
 * Dieses Interface enthält Methoden, die auf Events von Animationen reagieren.
 *
 */
public interface AnimationListener extends EventListener {
    /**
     * Diese Methode wird aufgerufen, wenn die Animation beendet wurde.
     */
    public void OnAnimationFinished();
    
    /**
     * Diese Methode wird aufgerufen, wenn die Animation begonnen hat.
     */
    public void OnAnimationStarted();
    
    /**
     * Diese Methode erlaubt vorbereitende Arbeiten für die Animation.
     */
    public void OnPrepareAnimation();
}
