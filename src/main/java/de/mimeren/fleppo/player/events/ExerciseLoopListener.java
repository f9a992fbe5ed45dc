package de.mimeren.fleppo.player.events;

import de.mimeren.fleppo.player.ExerciseLoop;

/**
 * Listener auf Ereignisse einer Übungsschleife.
 *
 * @see ExerciseLoop
 */
public interface ExerciseLoopListener {
    /**
     * Wird aufgerufen wenn eine Übung zuende ist, und der Benutzer zum Menu
     * zurückkehrt.
     * @param exercise Schleife, die dieses Ereignis ausgelöst hat.
     */
    public void returnToMenu(ExerciseLoop exercise);
}
