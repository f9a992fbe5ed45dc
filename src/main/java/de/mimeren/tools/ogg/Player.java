/*
 * Plays sounds one after another on a single background thread. play() puts sounds on a blocking
 * queue, and the thread takes each one, decodes its buffered bytes to 16-bit signed little-endian
 * PCM, and writes them to a shared SourceDataLine. It writes an optional lead-in pause before the
 * data and a short silence after it. Started, aborted and finished events go to the registered
 * SoundListeners on that thread. Enqueuing any sound while another plays cuts the playing one
 * short. A cut-short sound gets an aborted event followed by a finished event. If the thread dies
 * from an unchecked error, a fresh queue and thread replace the old ones.
 */
package de.mimeren.tools.ogg;

import de.mimeren.fleppo.lib.os.PlatformUtilities;
import de.mimeren.tools.listeners.FleppoListeners;
import de.mimeren.tools.ogg.events.SoundEvent;
import de.mimeren.tools.ogg.events.SoundListener;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class Player {

    private static final Logger logger = Logger.getLogger(Player.class.getName());
    /**
     * Silence marker. The player thread skips it on take, but queuing it still makes the queue
     * non-empty, so a sound that is playing gets cut off and reported as aborted.
     */
    public static final Sound HUSH = new Sound();
    /**
     * Zero-filled, so writing from it puts silence on the signed PCM line. Every pause is capped
     * at its length, e.g. 880000 / (44100 Hz × 4-byte stereo frames) ≈ 5 s.
     */
    private byte[] pauseBuffer = new byte[880000];
    private static Player instance = null;
    /**
     * Handoff between play() callers and the player thread. The restart handler replaces it
     * wholesale, which drops any sounds still waiting.
     */
    private BlockingQueue<Sound> queue;
    private Thread playerThread;
    private volatile boolean terminating = false;
    private FleppoListeners listeners = new FleppoListeners();
    /**
     * Written together with isPlaying under block by the player thread, so isSoundPlaying sees a
     * matching pair.
     */
    private volatile Sound playingSound = null;
    private volatile boolean isPlaying;
    private final Object block = new Object();

    /**
     * Static, so the opened line and its format outlive a single Player, and getLine reuses them
     * while the format stays the same.
     */
    private static SourceDataLine sourceline;
    private static AudioFormat lastFormat;


    public BlockingQueue<Sound> getQueue() {
        return queue;
    }
    
    public boolean isSoundPlaying(Sound sound) {
        synchronized (block) {
            return sound == playingSound;
        }
    }

    /**
     * Lazily creates the single Player; the first call also starts the playback thread from the
     * constructor.
     */
    public static Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    protected Player() {
        queue = new LinkedBlockingQueue<Sound>();
        playerThread = new Thread(new PlayerThread(this));
        playerThread.setName("SoundPlayer");
        // Gets any Throwable that escapes run; checked audio errors are caught inside it. The
        // broken thread is interrupted, then a new queue and thread take over. The new thread
        // reuses this same handler, so later failures restart it again.
        playerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Logger.getLogger(Player.class.getName()).log(Level.INFO, "Fehler beim Abspielen eines Sounds.", e);
                try {
                    playerThread.interrupt();
                } catch (Throwable ee) {
                }
                queue = new LinkedBlockingQueue<Sound>();
                playerThread = new Thread(new PlayerThread(Player.this));
                playerThread.setName("SoundPlayer");
                playerThread.setUncaughtExceptionHandler(this);
                playerThread.start();
            }
        });
        playerThread.start();
    }

    /**
     * Null is logged with a stack trace and ignored. put on an unbounded LinkedBlockingQueue does
     * not wait for space.
     */
    public void play(Sound sound) {
        if (sound==null) {
            Logger.getLogger(Player.class.getName()).log(Level.INFO,"Sound war null",new Throwable("stacktrace"));
            return;
            
        }
        Logger.getLogger(Player.class.getName()).log(Level.FINEST, "Enqueue Sound: {0}",sound.toString());

        try {
            getQueue().put(sound);
        } catch (InterruptedException ex) {/*ignore*/

        }
    }

    /**
     * The interrupt ends a thread blocked in take. A thread in the middle of a sound stops at its
     * next 4096-byte chunk, because rawplay checks isTerminating, and it breaks out once process
     * returns.
     */
    public void terminate() {
        terminating = true;
        playerThread.interrupt();
    }

    public boolean isAlive() {
        return playerThread.isAlive();
    }

    /**
     * All three status queries include isAlive, so once the thread has exited they all return
     * false.
     */
    public boolean isTerminating() {
        return isAlive() && terminating;
    }

    public boolean isPlaying() {
        return isAlive() && isPlaying;
    }

    public boolean isRunning() {
        return isAlive() && !terminating;
    }

    public void addSoundListener(SoundListener listener) {
        listeners.add(SoundListener.class, listener);
    }

    public void removeSoundListener(SoundListener listener) {
        listeners.remove(SoundListener.class, listener);
    }

    /**
     * Runs on the player thread while holding the Player's monitor. Playback waits until every
     * listener returns, so a slow listener delays the sound's data.
     */
    protected synchronized void onSoundStarted(Sound sound) {
        final SoundEvent even = new SoundEvent(this, sound, this);
        final SoundListener[] listenerList = listeners.getListeners(SoundListener.class);

        for (SoundListener listener : listenerList) {
            listener.soundStarted(even);
        }
    }

    /**
     * Fires only when a newly queued sound cut the current one off; process always follows it with
     * onSoundFinished.
     */
    protected synchronized void onSoundAborted(Sound sound) {
        final SoundEvent even = new SoundEvent(this, sound, this);
        final SoundListener[] listenerList = listeners.getListeners(SoundListener.class);

        for (SoundListener listener : listenerList) {
            listener.soundAborted(even);
        }
    }

    protected synchronized void onSoundFinished(Sound sound) {
        final SoundEvent even = new SoundEvent(this, sound, this);
        final SoundListener[] listenerList = listeners.getListeners(SoundListener.class);

        for (SoundListener listener : listenerList) {
            listener.soundFinished(even);
        }
    }

    class PlayerThread implements Runnable {

        private Player player;

        public PlayerThread(Player player) {
            Logger.getLogger(PlayerThread.class.getName()).fine("Player Thread startet");
            this.player = player;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Status is cleared before blocking in take, so isPlaying stays false while
                    // the queue is empty.
                    synchronized (block) {
                        isPlaying = false;
                        playingSound = null;
                    }
                    final Sound sound = player.getQueue().take();

                    // Silence markers such as HUSH produce no events; their only effect was
                    // stopping the previous sound.
                    if (sound.isSilence()) {
                        continue;
                    }

                    synchronized (block) {
                        isPlaying = true;
                        playingSound = sound;
                    }

                    // Only these checked errors are logged, and the loop goes on with the next
                    // sound. Runtime exceptions leave run and reach the restart handler.
                    try {
                        process(sound);
                    } catch (UnsupportedAudioFileException ex) {
                        logger.log(Level.INFO,"Unsuppported Audio File "+sound, ex);
                    } catch (IOException ex) {
                        logger.log(Level.INFO,"IO-Error "+sound, ex);
                    } catch (LineUnavailableException ex) {
                        logger.log(Level.INFO,"Line unavailable "+sound, ex);
                    }


                    // Checked after each sound. A terminate while the queue is idle ends the loop
                    // through the interrupt in take instead.
                    if (player.isTerminating()) {
                        break;
                    }
                }
            } catch (InterruptedException ex) {
            }
        }

        /**
         * Events fire only once the format conversion has succeeded. The finally block then sends
         * aborted if the sound was cut short, and always finished, even when rawplay throws.
         */
        private void process(Sound sound) throws  UnsupportedAudioFileException, IOException, LineUnavailableException {

            // Den Stream jedes Mal neu machen, wenn einer Angefragt wird. Ansonsten gibt es Probleme, 
            // wenn ein Sound zwei Mal abgespielt werden soll
            AudioInputStream din = null;
            AudioInputStream ain;
            ain = AudioSystem.getAudioInputStream(sound.getBufferedStream());


            // Keeps the rate and channel count but forces 16-bit signed little-endian samples, so
            // the frame size is channels × 2; stereo at 44100 Hz gives 4-byte frames at 44100
            // frames per second.
            AudioFormat baseFormat = ain.getFormat();

            // build new audio format and convert audio input stream
            AudioFormat decodedFormat = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    baseFormat.getSampleRate(),
                    16,
                    baseFormat.getChannels(),
                    baseFormat.getChannels() * 2,
                    baseFormat.getSampleRate(),
                    false);
            // converted input stream.
            try {
                din = AudioSystem.getAudioInputStream(decodedFormat, ain);
            } catch (RuntimeException ex) {
                // The source stream is closed before the runtime exception is rethrown, which lets
                // it escape run to the restart handler.
                try {
                    ain.close();
                } catch (IOException iOException) {
                }
                throw ex;
            }

            // Starts as true, so a failure inside rawplay yields only a finished event, not an
            // aborted one.
            boolean completed = true;
            try {
                completed = rawplay(decodedFormat, din, sound);
            } finally {
                try {
                    din.close();
                } catch (IOException iOException) {
                }
                try {
                    ain.close();
                } catch (IOException iOException) {
                }

                if (!completed) {
                    onSoundAborted(sound);
                }
                onSoundFinished(sound);
            }

        }

        /**
         * Returns false only when a newly queued sound stopped the loop before end of stream.
         * Reaching end of stream or terminating both count as completed.
         */
        private boolean rawplay(AudioFormat targetFormat, AudioInputStream din, Sound sound)
                throws IOException, LineUnavailableException {
            boolean completed = true;
            byte[] data = new byte[4096];
            // getLine hands back the shared line stopped and flushed, so start() below resumes it
            // empty.
            SourceDataLine line = getLine(targetFormat);
            // Start
            line.start();
            int nBytesRead = 0;

            // Pause in bytes = ms / 1000 × rate × bytes per frame. For example, 500 ms at 44100
            // Hz mono gives 44100 bytes.
            int pause = (int) (((double) sound.getPauseBefore() / 1000.) * targetFormat.getSampleRate() * targetFormat.getFrameSize());
            // Rounds up to a frame boundary and adds a whole frame when already aligned. For
            // example, 44100 bytes with 2-byte frames becomes 44102, and a zero pause still
            // becomes one frame.
            pause += (targetFormat.getFrameSize() - (pause % targetFormat.getFrameSize()));

            // Erst eine Pause spielen, wenn gefordert
            line.write(pauseBuffer, 0, Math.min(pause, pauseBuffer.length));
                // Fires after the lead-in silence has been written. The pause is then zeroed, so
                // replaying the same Sound has no lead-in unless a caller sets one again.
                onSoundStarted(sound);

            // reset pause time
            sound.setPauseBefore(0);

            // The loop runs until end of stream, a terminate call, or any sound waiting in the
            // queue.
            while (nBytesRead != -1 && !player.isTerminating() && player.getQueue().isEmpty()) {
                nBytesRead = din.read(data, 0, data.length);
                if (nBytesRead != -1) {
                    line.write(data, 0, nBytesRead);
                }
            }
            // Only a waiting sound counts as an abort. Terminating still writes the trailing
            // silence and waits for playback.
            if (nBytesRead != -1 && !player.isTerminating() && !player.getQueue().isEmpty()) {
                completed = false;
            } else {
                // Einige ms Stille am Ende
                int pause2 = (int) (0.2 * targetFormat.getSampleRate() * targetFormat.getSampleSizeInBits() / 8.);
                // Computed from the sample size without the channel count, e.g. 0.2 × 44100 × 2 =
                // 17640, which is already 4-byte aligned and so becomes 17644 bytes.
                pause2 += targetFormat.getFrameSize() - (pause2 % targetFormat.getFrameSize());
                line.write(pauseBuffer, 0, Math.min(pause2, pauseBuffer.length));

                // On Linux, the code polls the line every 10 ms for at most 150 tries (about 1.5
                // s) instead of calling drain(). Elsewhere drain() blocks until the buffered data
                // has played.
                if (PlatformUtilities.isLinux()) {
                    int attempts = 150;


                    while (line.isActive() && line.isRunning() && attempts > 0) {
                        try {
                        
                            TimeUnit.MILLISECONDS.sleep(10);
                        } catch (InterruptedException ex) {
                        }
                        attempts--;
                    }
                } else {
                    line.drain();
                }


            }
            return completed;

        }

        /**
         * Reopens a line only when none exists or the format differs. stop and flush discard
         * whatever a previous, possibly cut-off sound left buffered.
         */
        private SourceDataLine getLine(AudioFormat audioFormat)
                throws LineUnavailableException {
            SourceDataLine res = null;

            /*
            Creates the SourceDataLine that is used for playback.
             */

            if (sourceline==null || !audioFormat.matches(lastFormat)) {
                if (sourceline!=null)
                    sourceline.close();
                DataLine.Info info = new DataLine.Info(SourceDataLine.class,
                        audioFormat);
                res = (SourceDataLine) AudioSystem.getLine(info);
                res.open(audioFormat);
                sourceline = res;
            }
            lastFormat = audioFormat;
            sourceline.stop();
            sourceline.flush();
            res = sourceline;
            return res;
        }
    }
}
