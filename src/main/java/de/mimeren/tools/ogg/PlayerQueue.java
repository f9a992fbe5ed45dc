/*
 * Plays a list of sounds in order by handing Player one sound at a time. It listens only on the
 * current head sound and advances when that sound's finished event arrives. Pauses requested with
 * enqueuePause pile up and attach to the next sound enqueued. The queue's own listeners hear
 * finished once the last sound ends, or at once with null when play() finds the list empty. stop()
 * or an abort of the head clears everything.
 */
package de.mimeren.tools.ogg;

import de.mimeren.fleppo.player.settings.UserSettings;
import de.mimeren.tools.listeners.FleppoListeners;
import de.mimeren.tools.ogg.events.SoundEvent;
import de.mimeren.tools.ogg.events.SoundListener;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PlayerQueue implements SoundListener {

    private final Queue<Sound> q = new ConcurrentLinkedQueue<Sound>();
    private FleppoListeners listeners = new FleppoListeners();
    private boolean hasStopped = false;
    private boolean hasStarted = false;
    private long pause_before = 0;
    private final Object block = new Object();

    public boolean hasStarted() {
        return hasStarted;
    }

    // Fügt eine Pause ein, die vor dem nächsten
    // eingereihten Sound gespielt wird
    public void enqueuePause(long ms) {
          synchronized(block) {
          pause_before+=ms;
          }
          
    }

    /**
     * Adds the saved pause to the sound's own and resets it, so a pause applies to one sound only.
     * For example, enqueuePause(300) followed by a sound with 200 ms gives 500 ms.
     */
    public void enqueueSoundDirectly(Sound sound) {
        synchronized(block) {
            sound.setPauseBefore(sound.getPauseBefore()+pause_before);
            pause_before = 0;
        }
        synchronized (q) {
            q.add(sound);
        }

    }

    public void enqueueSound(Sound sound) {
        enqueueSound(sound, UserSettings.getPauseTime());
    }
    
    /**
     * Overwrites any pause already on the sound before the saved pauses are added.
     */
    public void enqueueSound(Sound sound, long ms) {
        sound.setPauseBefore(ms);
        enqueueSoundDirectly(sound);
    }

    /**
     * Calls while already started do nothing. On an empty queue, listeners get
     * soundFinished(null), so they must accept null.
     */
    public void play() {
        hasStopped = false;
        if (hasStarted) {
            return;
        }

        // Leere Queue: die Listener sofort über das Ende informieren
        if (q.isEmpty()) {
          final SoundListener[] listenerList = listeners.getListeners(SoundListener.class);
            for (SoundListener listener : listenerList) {
                listener.soundFinished(null);
            }
            return;
        }

        hasStarted = true;
        synchronized (q) {
            q.peek().addSoundListener(this);
        }

        Player.getInstance().play(q.peek());

    }

    /**
     * Detaching from the head sound before clearing keeps its finished event from advancing this
     * queue.
     */
    public void stop() {
        synchronized (q) {
            if (q.peek() != null) {
                q.peek().removeSoundListener(this);
            }
            q.clear();
        }

        hasStopped = true;
        hasStarted = false;
        pause_before = 0;
    }

    public void addSoundListener(SoundListener listener) {
        listeners.add(SoundListener.class, listener);
    }

    public void removeSoundListener(SoundListener listener) {
        listeners.remove(SoundListener.class, listener);
    }

    public void removeSoundListeners() {
        listeners = new FleppoListeners();
    }

    @Override
    public void soundStarted(SoundEvent even) {
    }

    @Override
    public void soundFinished(SoundEvent even) {
        // Events about any sound other than the head are ignored.
        if (even.getSound() != q.peek()) {
            System.out.println("Mistake in PlayerQueue.");
            return;
        }

        synchronized (q) {
            if (q.peek() != null) {
                q.poll().removeSoundListener(this);
            }
        }

        // After stop(), a late finished event just drops whatever remains.
        if (hasStopped) {
            synchronized (q) {
                q.clear();
            }
            return;
        }

        // The last sound is done: stop() resets state first, so a listener that queues more sounds
        // and calls play() starts them; then listeners get its event.
        if (q.isEmpty()) {
            stop();
            final SoundListener[] listenerList = listeners.getListeners(SoundListener.class);
            for (SoundListener listener : listenerList) {
                listener.soundFinished(even);
            }
        } else {
            // Advances by moving the listener to the new head and handing that head to Player.
            synchronized (q) {
                q.peek().addSoundListener(this);
            }
            Player.getInstance().play(q.peek());
        }
    }

    @Override
    public void soundAborted(SoundEvent even) {
        Sound sound = null;
        synchronized (q) {
            sound = q.peek();
        }
        // Aborting the head stops the whole queue. stop() detaches the queue from that sound, so
        // the finished event Player sends next does not reach it, and the queue's listeners are
        // not told.
        if (even.getSound() == sound) {
            stop();
        }
        pause_before = 0;
    }
}
