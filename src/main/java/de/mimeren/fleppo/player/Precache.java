/*
 * Keeps a bounded queue of items that a background thread loads ahead for a list of ids. setIDs
 * stops a running loader and replaces the list. getNext takes the next item, blocking while none
 * is ready, and calls checkStatus. checkStatus starts a new loader thread whenever none is alive
 * and the queue is below both precacheAmount and the number of ids. Subclasses supply preload,
 * which adds items through addPrecachedElement.
 */
package de.mimeren.fleppo.player;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Precache<T> {

    /**
     * Upper limit of queued items; the effective limit is the smaller of this and ids.size(), so 5
     * with 3 ids allows 3.
     */
    protected int precacheAmount;
    /**
     * Starts at -1, so the first getNext reports position 0; with 3 ids the positions then run 0,
     * 1, 2, 0.
     */
    protected int idPosition;
    protected int actualID;
    protected ArrayList<String> ids;
    protected LinkedBlockingQueue<T> precachedData;
    private Thread precachingThread;

    public Precache(int precacheAmount) {
        this.precacheAmount = precacheAmount;
        if (precacheAmount < 1) {
            throw new IllegalArgumentException("precacheAmount must be positive!");
        }
        precachedData = new LinkedBlockingQueue<T>();
        ids = new ArrayList<String>();
        actualID = 0;
        idPosition = -1;
    }

    public void setIDs(List<String> ls) {
        // Stops a preload thread that is still running and waits for it to end, then drops the
        // items preloaded for the previous list.
        Thread running = precachingThread;
        if (running != null) {
            running.interrupt();
            try {
                running.join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        precachedData.clear();
        ids.clear();
        ids.addAll(ls);
        checkStatus();
    }

    public T getNext() {
        T obj = null;
        try {
            // Blocks until the loader has added an item; an interrupt is logged and null is
            // returned instead.
            obj = precachedData.take();
        } catch (InterruptedException ex) {
            Logger.getLogger(ExercisePropertiesPrecache.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Taking an item frees room, so the loader is started again if it has already ended.
        checkStatus();
        idPosition++;
        idPosition %= ids.size();
        return obj;
    }

    private void checkStatus() {
        try {
            // A null thread throws here and is treated like a finished one, so both cases fall
            // through and may start a new loader.
            if (precachingThread.isAlive()) {
                return;
            }
        } catch (NullPointerException ex) {
            ;
        }

        if ((precachedData.size() < precacheAmount) && (precachedData.size() < ids.size())) {

            precachingThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Each pass calls preload once, and the loop ends only when the queue is full
                    // or the thread was interrupted, so each preload call is expected to add one
                    // item.
                    while ((precachedData.size() < precacheAmount) && (precachedData.size() < ids.size())) {
                        preload();
                        // Checked after preload, so an interrupt from setIDs or abort ends the
                        // loop only after the current load; Thread.interrupted also clears the
                        // flag.
                        if (Thread.interrupted()) {
                            break;
                        }
                    }
                    precachingThread = null;
                }
            });
            precachingThread.setName("Precache Thread: " + this.toString());
            precachingThread.start();


        }

    }

    /**
     * Lädt nächstes Element für Preload
     */
    protected abstract void preload();

    protected void addPrecachedElement(T data) {
        precachedData.add(data);
    }

    public int getPositionInList() {
        return idPosition;
    }

    /**
     * Only asks the loader to stop; items already queued stay, and getNext still returns them.
     */
    public void abort() {
        try {
            precachingThread.interrupt();
        } catch (NullPointerException ex) {
            ;
        }
    }
}
