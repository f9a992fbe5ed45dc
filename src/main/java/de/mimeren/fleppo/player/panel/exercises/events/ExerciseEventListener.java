package de.mimeren.fleppo.player.panel.exercises.events;

import java.util.EventListener;

/**
 * Dieses Interface enthält Methoden, die auf Ereignisse einer Übung reagieren.
 * 
 */
public interface ExerciseEventListener extends EventListener {
    
    /**
     * Skip passes a point value like Success and Fail. ExerciseEventAdapter gives empty bodies for
     * all five methods.
     */
    public void Skip(int Points);
    
    /**
     * Diese Methode implementiert implementiert die Behandlung von Erfolg.
     */
    public void Success(int Points);

    /**
     * Diese Methode implementiert implementiert die Behandlung eines Fehlers.
     */
    public void Fail(int Points);

    /**
     * Diese Methode implementiert die Fortsetzenmethode.
     */
    public void next();
    
    
    /**
     * Diese Methode beendet die Übung.
     */
    public void exit();
}
