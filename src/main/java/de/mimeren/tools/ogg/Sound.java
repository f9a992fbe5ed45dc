/*
 * Holds one playable sound whose bytes come either from a file read through Crypto or from a
 * SoundLoader. Construction submits a preload of all the bytes into memory to the application's
 * executor. getBufferedStream waits for that preload, then returns the cached stream rewound, or
 * loads again if memory was reclaimed. Player reports events to every registered Sound. Each Sound
 * registers with Player only while it has listeners of its own, and passes on only the events
 * about itself.
 */
package de.mimeren.tools.ogg;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.tools.Crypto;
import de.mimeren.tools.listeners.FleppoListeners;
import de.mimeren.tools.ogg.events.SoundEvent;
import de.mimeren.tools.ogg.events.SoundListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Sound implements SoundListener {

    private File file = null;
    private SoundLoader loader;
    private FleppoListeners listeners = new FleppoListeners();
    /**
     * A soft reference, so the preloaded bytes may be reclaimed under memory pressure;
     * getBufferedStream then preloads again.
     */
    private SoftReference<ByteArrayInputStream> streamBuffer = null;
    private long pauseBefore = 0;
    private boolean isSilence = false;
    private Future<Object> preloadState;

    /**
     * Used for silence markers such as Player.HUSH: no source and no preloading.
     */
    protected Sound() {
        // silence sound
        isSilence = true;
    }

    /**
     * Reads the whole source in 10 KB chunks and caches the result. On a read error it logs, keeps
     * what was read so far, and caches that. With neither source it returns an empty stream
     * without caching.
     */
    private InputStream preload() {
        if (file == null && loader == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        Crypto crypto = new Crypto(Crypto.mimeren);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(300000);

        InputStream fis = null;
        if (file == null && loader != null) {
            fis = loader.load();
        } else {
            fis = crypto.aes_decrypt(file);
        }

        int len = 0;
        byte[] data = new byte[10240];

        try {
            while ((len = fis.read(data, 0, data.length)) != -1) {
                bos.write(data, 0, len);
            }
            bos.close();
        } catch (IOException ex) {
            Logger.getLogger(Sound.class.getName()).log(Level.WARNING, "Fehler beim Dekodieren eines Sounds!", ex);
        } finally {
            try {
                fis.close();
            } catch (IOException iOException) {
            }
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        streamBuffer = new SoftReference<ByteArrayInputStream>(bis);
        return bis;

    }

    /**
     * getBufferedStream waits on this Future; preload caches through streamBuffer, so its return
     * value is dropped.
     */
    private void startPreloading() {
        preloadState =
                FleppoPlayerApp.getApplication().getExecutorService()
                .submit(new Callable<Object>() {

                    @Override
                    public Object call() throws Exception {
                        preload();
                        return null;
                    }
                });

    }

    public boolean isSilence() {
        return isSilence;
    }

    public boolean isPlaying() {
        return Player.getInstance().isSoundPlaying(this);
    }

    public Sound(File file) {
        this.file = file;
        startPreloading();
    }

    public Sound(SoundLoader loader) {
        this.loader = loader;
        startPreloading();
    }

    public File getFile() {
        return file;
    }

    /**
     * The first call blocks until preloading ends. A failure there is only logged, and the preload
     * runs again synchronously if nothing was cached. reset() rewinds the cached stream to its
     * start, so each play reads from the beginning.
     */
    public InputStream getBufferedStream() {
        if (preloadState != null) {
            try {
                preloadState.get();
            } catch (Exception ex) {
                Logger.getLogger(Sound.class.getName()).log(Level.INFO, "Fehler beim Vorladen eines Sounds!", ex);
            }
            preloadState = null;
        }
        ByteArrayInputStream buffered = streamBuffer != null ? streamBuffer.get() : null;
        if (buffered != null) {
            buffered.reset();
            return buffered;
        } else {
            return preload();
        }
    }

    public void play() {
        Player.getInstance().play(this);
    }

    /**
     * Registers with Player only for the first listener, so Player holds each Sound at most once.
     */
    public void addSoundListener(SoundListener listener) {
        if (listeners.getListenerCount() == 0) {
            Player.getInstance().addSoundListener(this);
        }
        listeners.add(SoundListener.class, listener);
    }

    /**
     * Unregisters from Player once the last listener is gone.
     */
    public void removeSoundListener(SoundListener listener) {
        listeners.remove(SoundListener.class, listener);
        if (listeners.getListenerCount() == 0) {
            Player.getInstance().removeSoundListener(this);
        }
    }

    protected synchronized void onSoundStarted(SoundEvent even) {
        final SoundListener[] listenerList = listeners.getListeners(SoundListener.class);

        for (SoundListener listener : listenerList) {
            listener.soundStarted(even);
        }
    }

    protected synchronized void onSoundAborted(SoundEvent even) {
        final SoundListener[] listenerList = listeners.getListeners(SoundListener.class);

        for (SoundListener listener : listenerList) {
            listener.soundAborted(even);
        }
    }

    protected synchronized void onSoundFinished(SoundEvent even) {
        final SoundListener[] listenerList = listeners.getListeners(SoundListener.class);
        
        for (SoundListener listener : listenerList) {
            listener.soundFinished(even);
        }
    }

    /**
     * Player sends every sound's events to every registered Sound, so each one passes on only the
     * events about itself.
     */
    @Override
    public void soundStarted(SoundEvent even) {
        if (even.getSound() != this) {
            return;
        }
        onSoundStarted(even);
    }

    @Override
    public void soundFinished(SoundEvent even) {
        if (even.getSound() != this) {
            return;
        }
        onSoundFinished(even);
    }

    @Override
    public void soundAborted(SoundEvent even) {
        if (even.getSound() != this) {
            return;
        }
        onSoundAborted(even);
    }

    @Override
    public String toString() {
        // Prefers the file path, then the silence label, then the loader's path.
        String res = loader == null ? "Unknown source" : loader.getPath();
        return "Sound - "
                + ((getFile() != null) ? getFile().getAbsolutePath() : (isSilence() ? "Silence" : res));


    }

    /**
     * The bytes from load are used as they are, without Crypto. getPath only labels the sound in
     * toString.
     */
    public interface SoundLoader {

        InputStream load();

        String getPath();
    }

    /**
     * @return the pauseBefore
     */
    public long getPauseBefore() {
        // In milliseconds. Player converts it to bytes of silence and sets it back to 0 once
        // written.
        return pauseBefore;
    }

    /**
     * @param pauseBefore the pauseBefore to set
     */
    public void setPauseBefore(long pauseBefore) {
        this.pauseBefore = pauseBefore;
    }
}
