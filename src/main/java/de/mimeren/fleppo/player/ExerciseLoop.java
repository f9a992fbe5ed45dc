/*
 * Shows a list of exercises one after another in a layered pane. nextExercise loads the next one
 * off the event thread, then stacks it above the current one on the event thread. An exercise's
 * next event starts the following load, while exit or any load failure returns to the menu through
 * the exit listener.
 */
package de.mimeren.fleppo.player;

import de.mimeren.fleppo.player.events.ExerciseLoopListener;
import de.mimeren.fleppo.player.helpers.InstanceLoader;
import de.mimeren.fleppo.player.materials.ProgressAdapter;
import de.mimeren.fleppo.player.materials.ProgressListener;
import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.GlobalResources;
import de.mimeren.fleppo.player.panel.exercises.BaseExercise;
import de.mimeren.fleppo.player.panel.exercises.events.ExerciseEventAdapter;
import de.mimeren.fleppo.player.panel.exercises.events.ExerciseEventListener;
import de.mimeren.fleppo.player.prototype.PositionSeeker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLayeredPane;
import javax.swing.SwingWorker;

/**
 *
 * Class that manages the execution of exercises
 * Loads a exercise
 * Does some extra checks
 *
 */
public class ExerciseLoop extends JLayeredPane {

    /**
     * Incremented once per successfully loaded exercise, so the first exercise gets 0.
     */
    private int exercise_index = -1;
    private BaseExercise actExercise = null;
    private ProgressListener abortListener = null;
    private ExerciseEventListener exerciseEvents;
    private ExercisePropertiesPrecache propsCache;
    private PositionSeeker seeker;
    int size = 0;
    /** a background image to display while loading the below layer */
    private BufferedImage background = null;
    
    /**
     * 
     * @param list A list of resources, holding the ID of the exercises that need to be loaded
     * @param exitListener The listener for callbacks
     */
    public ExerciseLoop(List<String> list, final ExerciseLoopListener exitListener) {

        setLayout(new BorderLayout());
        // Holds up to ten prepared property sets; its preload steps through the IDs modulo their
        // count, so after the last ID it starts over at the first.
        propsCache = new ExercisePropertiesPrecache(10, FleppoPlayerApp.getApplication().getDataFileManager());
        propsCache.setIDs(list);
        this.size = list.size();

        exerciseEvents = new ExerciseEventAdapter() {


            @Override
            public void next() {
                // Detaching first means a repeated next from the finished exercise cannot start a
                // second load.
                actExercise.removeExerciseEventListener(this);
                nextExercise();
            }

            @Override
            public void exit() {
                if(actExercise!=null){
                    actExercise.stop();
                }
                propsCache.abort();
                exitListener.returnToMenu(ExerciseLoop.this);
            }
        };

        abortListener = new ProgressAdapter() {

            @Override
            public void errorOccured(ProgressListener.Error e) {
                // Loading set the busy cursor, so a load error must reset it before leaving.
                FleppoPlayerApp.getApplication().getMainPanel().setCursorWorking(false);
                exitListener.returnToMenu(ExerciseLoop.this);
            }
        };
    }

    /** get the next exercise - in the background */
    public void nextExercise() {
        FleppoPlayerApp.getApplication().getMainPanel().setCursorWorking(true);
        (new SwingWorker<BaseExercise,Object>() {

            @Override
            protected BaseExercise doInBackground() throws Exception {
                return loadNextExercise();
            }

            @Override
            protected void done() {
                // done runs on the event thread, so component changes stay off the worker; get()
                // rethrows a load failure as ExecutionException, which resets the cursor and
                // exits.
                try {
                    showNextExercise(get());
                } catch (InterruptedException ex) {
                    Logger.getLogger(ExerciseLoop.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ExecutionException ex) {
                    Logger.getLogger(ExerciseLoop.class.getName()).log(Level.SEVERE, null, ex);
                    FleppoPlayerApp.getApplication().getMainPanel().setCursorWorking(false);
                    exerciseEvents.exit();
                }
            }
        }).execute();
    }

    private GlobalResources getNextExerciseProps(){
        return propsCache.getNext();
    }

    private BaseExercise loadNextExercise()  {

        try {
            GlobalResources props = getNextExerciseProps();

            ElementResources propsNew = new ElementResources(props);

            // The class is created reflectively from its name; an object that is not a
            // BaseExercise fails the cast with a RuntimeException, logged and rethrown below.
            BaseExercise ret = (BaseExercise) InstanceLoader.load(propsNew.getString("classname"));
            ret.load(propsNew, abortListener);

            exercise_index++;
            // Counting from 0, the fourth and later exercises get playTitleSound(false); the third
            // load leaves the index at 2 and is unaffected.
            if(exercise_index>=3){
                ret.playTitleSound(false);
            }

            ret.addExerciseEventListener(exerciseEvents);

            return ret;
        } catch (RuntimeException ex) {

            Logger.getLogger(ExerciseLoop.class.getName()).log(Level.SEVERE, "GUI Error", ex);
            throw ex;
        }
    }

    private void showNextExercise(BaseExercise nextExercise) {

        add(nextExercise);

        // Put on top, set the layer to 1 upper than the max-layer
        int lastLayer = 0;
        // Example: with the current exercise on layer 1 and the new one on default layer 0, the
        // new one goes to layer 2 and paints on top.
        for (Component c : getComponents()) {
            lastLayer = Math.max(lastLayer, getLayer(c));
        }
        setLayer(nextExercise, lastLayer + 1);

        validate();

        // createCompatibleImage rejects sizes of zero or less, so each dimension is raised to at
        // least 1 pixel.
        if (getWidth() <= 0) {
            setSize(1, getHeight());
        }
        if (getHeight() <= 0) {
            setSize(getWidth(), 1);
        }
        // Save the current image as background
        BufferedImage b = getGraphicsConfiguration().createCompatibleImage(getWidth(), getHeight());
        Graphics2D g = b.createGraphics();
        // The pane is rendered into the image, drawn straight to the screen, and kept as the
        // background paint draws beneath the children.
        paint(g);
        g.dispose();
        g = null;
        Graphics screen = getGraphics();
        screen.drawImage(b, 0, 0, this);
        screen.dispose();
        background = b;
        FleppoPlayerApp.getApplication().getMainPanel().setCursorWorking(false);

        // The old exercise is removed only after the new one is on top and the snapshot is taken.
        if (actExercise != null) {
            remove(actExercise);
        }
        actExercise = nextExercise;
        revalidate();
    }

    
    @Override
    public void paint(Graphics g) {
        // The snapshot is drawn first so the child components paint over it.
        if (background != null) {
            g.drawImage(background, 0, 0, this);
        }
        super.paint(g);
    }
}
