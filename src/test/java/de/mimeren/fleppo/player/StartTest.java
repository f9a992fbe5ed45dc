/*
 * Starts the program once in window mode and checks what the start leaves behind: the lock file, a
 * non-empty log, the first two statistics events, the default user name, and the jingle, which
 * shows up as bytes in a raw sound file. Other tests exercise parts the start relies on. These are
 * the discovery of .flp files by DataFileManager.listFLP, margin values resolved against a panel's
 * size, and a PlayerQueue whose listener adds another sound after the last one ends.
 */
package de.mimeren.fleppo.player;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import de.mimeren.fleppo.player.datafile.DataFileManager;
import de.mimeren.fleppo.player.materials.MaterialHandler;
import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.GlobalResources;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.tools.ogg.PlayerQueue;
import de.mimeren.tools.ogg.Sound;
import de.mimeren.tools.ogg.events.SoundAdapter;
import de.mimeren.tools.ogg.events.SoundEvent;

import java.awt.Insets;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** The program's start in a window, and the parts it rests on. */
public class StartTest {

    static FleppoPlayerApp app;

    @BeforeClass
    public static void startProgram() throws Exception {
        // Deleted before the start, so the later wait on its length passes only on sound written
        // during this run.
        new File("/tmp/fleppo-sound.raw").delete();
        app = start(false, "-w");
    }

    @Test
    public void startWritesLogLockStatisticsAndPlaysTheJingle() throws Exception {
        // The application data folder is resolved from XDG_DATA_HOME, the same base the update
        // tests use.
        File appData = new File(System.getenv("XDG_DATA_HOME"), "MimeRen/Fleppo Home");
        assertTrue(new File(appData, "FLEPPO_HOME.lock").exists());
        assertTrue(new File(appData, "problems.log.0").length() > 0);
        assertFalse(app.getMainPanel().isUndecorated());
        // Flushed first so that the events are in the database before it is queried; ROWID order
        // is insertion order.
        app.getStatisticsWriter().flush();
        assertEquals(Arrays.asList("PLAYER_START", "USER_CHANGE"), statistics("SELECT event_code FROM statistics ORDER BY ROWID"));
        // the default user took the licence owner's name when the data files were validated
        assertEquals(Arrays.asList("Praxis Beispiel"), statistics("SELECT username FROM users"));
        File sound = new File("/tmp/fleppo-sound.raw");
        // Polls for up to 10000 ms, since the jingle is written while the program keeps running.
        waitFor(() -> sound.length() > 0, 10000);
    }

    @Test
    public void dataFilesAreFoundInWorkingAndExercisesFolder() throws Exception {
        File exercises = new File(WORK, "exercises");
        exercises.mkdirs();
        File extra = new File(exercises, "extra.flp");
        // A second .flp in the exercises subfolder, plus notes.txt below, which must not be listed
        // because it is not a data file.
        Files.copy(new File(WORK, "sample.flp").toPath(), extra.toPath());
        new File(WORK, "notes.txt").createNewFile();
        try {
            Set<String> found = new java.util.HashSet<>();
            for (File f : DataFileManager.listFLP()) {
                found.add(f.getCanonicalPath());
            }
            // The found paths are canonical but the expected ones are plain getPath values, so the
            // comparison holds only while WORK is itself given in canonical form.
            assertEquals(new java.util.HashSet<>(Arrays.asList(new File(WORK, "sample.flp").getPath(), extra.getPath())), found);
        } finally {
            // Only the copied data file is removed again.
            extra.delete();
        }
    }

    @Test
    public void marginsOfTheDataFileAreLaidOutRelativeToThePanel() throws Exception {
        Map<String, String> values = new HashMap<>();
        // In "10% 5", the percentage is taken of the panel's height and the plain number is in
        // pixels. On a 200 x 100 panel this gives 10 at top and bottom and 5 at the sides, as the
        // first assertion shows. "1 2 3 4" maps to top, left, bottom and right, the same order as
        // the Insets constructor.
        values.put("box.margin", "10% 5");
        values.put("frame.margin", "1 2 3 4");
        GlobalResources resources = new GlobalResources(values);
        // Built and sized on the event dispatch thread; idle() afterwards lets pending layout work
        // finish before the margins are read.
        Panel box = onEdt(() -> {
            Panel p = new Panel(new ElementResources(resources, "box"));
            p.setSize(200, 100);
            return p;
        });
        Panel frame = onEdt(() -> {
            Panel p = new Panel(new ElementResources(resources, "frame"));
            p.setSize(200, 100);
            return p;
        });
        idle();
        assertEquals(new Insets(10, 5, 10, 5), box.getMargin());
        assertEquals(new Insets(1, 2, 3, 4), frame.getMargin());
        onEdt(() -> {
            box.setSize(400, 300);
            return null;
        });
        idle();
        // After resizing to 400 x 300, 10% of the new height of 300 gives 30, while the fixed 5 at
        // the sides stays unchanged.
        assertEquals(new Insets(30, 5, 30, 5), box.getMargin());
    }

    @Test
    public void soundQueueTellsItsListenersWhenTheLastSoundIsDone() throws Exception {
        Sound first = new Sound(MaterialHandler.getInstance().find("snd/wort/haus.ogg"));
        Sound second = new Sound(MaterialHandler.getInstance().find("snd/wort/maus.ogg"));
        // The listeners are called from playback code and not from the test thread, so the list
        // must allow concurrent adds.
        List<Sound> started = new java.util.concurrent.CopyOnWriteArrayList<>();
        first.addSoundListener(new SoundAdapter() {
            @Override
            public void soundStarted(SoundEvent event) {
                started.add(event.getSound());
            }
        });
        second.addSoundListener(new SoundAdapter() {
            @Override
            public void soundStarted(SoundEvent event) {
                started.add(event.getSound());
            }
        });
        // third gets no listener of its own, so it never appears in started; the final assertion
        // expects only first and second.
        Sound third = new Sound(MaterialHandler.getInstance().find("snd/wort/haus.ogg"));
        CountDownLatch finished = new CountDownLatch(1);
        PlayerQueue queue = new PlayerQueue();
        queue.addSoundListener(new SoundAdapter() {
            @Override
            public void soundFinished(SoundEvent event) {
                // a listener may queue a sound and play it when the last one is done
                if (event.getSound() == second) {
                    // Re-queuing and calling play() again from inside soundFinished restarts a
                    // queue whose last sound has just ended.
                    queue.enqueueSound(third, 0);
                    queue.play();
                } else if (event.getSound() == third) {
                    finished.countDown();
                }
            }
        });
        queue.enqueueSound(first, 0);
        queue.enqueueSound(second, 0);
        queue.play();
        // The latch is released only when third finishes, which proves that the restart from the
        // listener worked; the wait gives up after 20 seconds.
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(first, second), started);
    }
}
