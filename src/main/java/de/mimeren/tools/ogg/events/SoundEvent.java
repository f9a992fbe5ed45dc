package de.mimeren.tools.ogg.events;

import de.mimeren.tools.ogg.Player;
import de.mimeren.tools.ogg.Sound;

import java.util.EventObject;

/**
 * A sound played by a player.
 */
public class SoundEvent extends EventObject {

    private final Sound sound;

    public SoundEvent(Object source, Sound sound, Player player) {
        super(source);
        this.sound = sound;
    }

    public Sound getSound() {
        return sound;
    }
}
