package de.mimeren.tools.ogg.events;

/**
 * A SoundListener that does nothing; override what is needed.
 */
public abstract class SoundAdapter implements SoundListener {

    @Override
    public void soundStarted(SoundEvent event) {
    }

    @Override
    public void soundFinished(SoundEvent event) {
    }

    @Override
    public void soundAborted(SoundEvent event) {
    }
}
