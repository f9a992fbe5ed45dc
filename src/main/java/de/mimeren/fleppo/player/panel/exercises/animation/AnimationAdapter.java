/*
 * Supplies empty bodies for every AnimationListener callback, so a subclass overrides only those
 * it needs.
 */
package de.mimeren.fleppo.player.panel.exercises.animation;

/**
 * Ein leerer Adapter für AnimationListener.
 */
public abstract class AnimationAdapter implements AnimationListener {

    /**
     * Animator also fires this when startAnimation restarts a timer that is still running, since
     * it calls stopAnimation first.
     */
    @Override
    public void OnAnimationFinished() {
    }

    @Override
    public void OnAnimationStarted() {
    }

    @Override
    public void OnPrepareAnimation() {
    }
    
    
}
