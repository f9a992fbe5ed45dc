package de.mimeren.fleppo.player.panel.exercises.events;

/**
 * Diese Klasse dient als leerer Adapter für Beschränkung auf einzelne Methiden.
 *
 */
public class ExerciseEventAdapter implements ExerciseEventListener {
    
    /**
     * Diese Methode implementiert die Fortsetzenmethode.
     */
    public void next() {
    }

    /**
     * Diese Methode implementiert implementiert die Behandlung von Erfolg.
     */
    public void Success(int Points) {
    }

    /**
     * Diese Methode implementiert implementiert die Behandlung eines Fehlers.
     */
    public void Fail(int Points) {
    }

    /**
     * Diese Methode implementiert implementiert das Überspringen.
     */
    public void Skip(int Points) {
    }
    /**
     * Diese Methode beendet die Übung.
     */
    public void exit() {
    }
}
