package de.mimeren.tools.ogg.events;

import java.util.EventListener;

/**
 * Told when a sound starts, finishes or is aborted.
 */
public interface SoundListener extends EventListener {

    void soundStarted(SoundEvent event);

    void soundFinished(SoundEvent event);

    void soundAborted(SoundEvent event);
}
