/*
 * Resolves a queue of requested material names to local file paths on a background thread,
 * downloading any that MaterialHandler cannot find locally. addFile enqueues names and counts the
 * current batch, and run drains the queue one entry at a time. Each resolved path goes into
 * pathes, and a ProgressMonitor and the registered ProgressListeners report progress. Downloads go
 * to a temp file first and are handed to a BackgroundFileCopy that moves them into the cache.
 * After a finish or an error all progress listeners are removed, and isReady turns true only when
 * run has ended.
 */
package de.mimeren.fleppo.player.materials;

import de.mimeren.fleppo.lib.io.BackgroundFileCopy;
import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.MainPanel;
import de.mimeren.fleppo.player.lang.Language;
import de.mimeren.tools.listeners.FleppoListeners;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * 
 * Hintergrundteil zum herunterladen der Daten für den Client.
 * 
 * Die Dateien in {@link #loadFiles} werden lokal gesucht und heruntergeladen, wenn sie nicht bereits lokal vorhanden sind.
 * 
 */
class WorkerThread extends Thread {

    /**
     * Static, so it is shared by every worker: only the worker that finds it false gets the main
     * panel as monitor parent, the others get a null parent, and run releases it at the end.
     */
    private static boolean mainWindowInUse = false;
    /**
     * Enthält die gefundenen Pfade zu den Dateien.
     */
    public ConcurrentHashMap<String, String> pathes = new ConcurrentHashMap<>();
    /**
     * Progress listeners are removed after each finish or error event, so a caller must register
     * again for a later batch.
     */
    public FleppoListeners listeners = new FleppoListeners();
    /**
     * Called with a null event when the user cancels the progress dialog.
     */
    public ActionListener AbortListener = null;
    private ProgressMonitor pm = null;
    /**
     * Size of the current batch, used both as monitor maximum and as the total in progress events.
     */
    private volatile int fileCounter = 0;
    /**
     * Dateien, die geladen werden sollen. Die URLs sind darin enthalten.
     */
    private Queue<String> loadFiles;
    /**
     * Zeigt an, ob die angefragten Daten lokal verfügbar sind.
     */
    public volatile boolean isReady;

    WorkerThread() {
        loadFiles = new ConcurrentLinkedQueue<>();
        isReady = false;
    }

    /**
     * Only names already in pathes are skipped; a name still waiting in the queue is queued again.
     */
    public synchronized void addFile(String file) {
        // file schon einmal angemeldet
        if (pathes.get(file) != null) {
            return;
        }
        // Example: adding to an empty queue sets the counter to 1; two more adds while it is still
        // being drained give 3.
        if (loadFiles.isEmpty()) {
            // neuer Batch
            fileCounter = 1;
        } else {
            fileCounter++;
        }
        loadFiles.offer(file);
        // Marks pending work, so a caller polling isReady waits for the next run to end.
        isReady = false;
    }

    /**
     * Führt die Suche nach noch nicht gefundenen Dateien durch. Sobald alle Dateien gefunden oder ein Fehler auftritt, wird dieser Thread automatisch beendet.
     */
    @Override
    public void run() {
        Logger.getLogger(MaterialLoader.class.getName()).log(Level.FINE, "Lade Material");
        BackgroundFileCopy copy = new BackgroundFileCopy();
        int done = 0;
        ProgressListener.Error e = ProgressListener.Error.None;
        while (!isInterrupted() && !loadFiles.isEmpty()) {
            // The monitor is created lazily on the first pass, and the done counter is reset with
            // it.
            if (pm == null) {
                MainPanel mp = null;
                if (!mainWindowInUse) {
                    mainWindowInUse = true;
                    mp = FleppoPlayerApp.getApplication().getMainPanel();
                }
                done = 0;
                pm = new ProgressMonitor(mp, Language.get(Language.LANG_PROGRESS_TITLE), "", 0, fileCounter);
                pm.setMillisToDecideToPopup(250);
                pm.setMillisToPopup(500);
            }
            // Refreshed on every pass because addFile may raise fileCounter while this loop runs.
            pm.setMaximum(fileCounter);
            // Post-increment: the bar shows files finished before this one, so the first file
            // shows 0.
            pm.setProgress(done++);
            // Datei suchen (lokal)
            pm.setNote(loadFiles.peek());
            // The head is only peeked here and polled at the end of the pass, so addFile sees a
            // non-empty queue meanwhile and increments the counter instead of resetting it.
            File file = MaterialHandler.getInstance().find(loadFiles.peek());
            String path = null;
            if (file == null) {
                try {
                    // Datei im Client-Verzeichnis
                    File targetCache = MaterialHandler.getInstance().create(loadFiles.peek());
                    if (targetCache != null) {
                        // Datei im Temp-Folder zwischenspeichern, wenn möglich
                        File realTarget;
                        try {
                            // Download target is a temp file; if that cannot be created the cache
                            // file itself is used, and then no copy job is queued.
                            realTarget = File.createTempFile("FleppoMaterials", ".tmp");
                            realTarget.deleteOnExit();
                        } catch (IOException ioException) {
                            realTarget = targetCache;
                        }
                        String targetDir = targetCache.getAbsolutePath();
                        String realTargetDir = realTarget.getAbsolutePath();
                        // Offline mode stops the loop; the path stays null, so nothing is recorded
                        // for this name.
                        if (MaterialLoader.isWorkOffline()) { // Offline?
                            e = ProgressListener.Error.IsOffline;
                            interrupt();
                        } else {
                            Logger.getLogger(getClass().getName()).log(Level.FINE, "Lade Datei: {0} nach Verzeichnis: {1}", new Object[]{loadFiles.peek(), targetDir});
                            MaterialLoader.downloadFile(loadFiles.peek(), realTarget.getAbsolutePath());
                            path = targetDir;
                            // Reference comparison: true only when the temp file was used, so only
                            // then is a copy into the cache queued.
                            if (targetCache != realTarget) {
                                copy.addFile(new BackgroundFileCopy.FilePair(new File(realTargetDir), targetCache));
                            }
                        }
                    } else {
                        e = ProgressListener.Error.FileAccess;
                        interrupt();
                    }
                } catch (HostNotFoundExeption downloadException) {
                    Logger.getLogger(WorkerThread.class.getName()).log(Level.WARNING, Language.get(Language.LANG_FILE_DOWNLOAD_FAILURE) + " (" + loadFiles.peek() + ")", downloadException);
                    //Wenn ein Dateidownload fehlschlägt wird ein Fehler an alle Listener weitergegeben, danach wird das Laden von Dateien eingestellt
                    triggerFileError(ProgressListener.Error.HostNotReachable);
                    interrupt();
                } catch (FileSystemException ex) {
                    Logger.getLogger(WorkerThread.class.getName()).log(Level.WARNING, Language.get(Language.LANG_FILE_DOWNLOAD_FAILURE) + " (" + loadFiles.peek() + ")", ex);
                    triggerFileError(ProgressListener.Error.Filesystem);
                    interrupt();
                }
            } else {
                path = file.getAbsolutePath();
            }
            // gefundenen Pfad zum File eintragen
            if (path != null) {
                Logger.getLogger(WorkerThread.class.getName()).log(Level.FINEST, "Found file: {0}", file);
                pathes.put(loadFiles.peek(), path);
            }
            // Datei als geladen markieren
            loadFiles.poll();
            // Benutzer hat das Dialogfenster geschloßen
            if (pm != null && pm.isCanceled()) {
                loadFiles.clear();
                if (AbortListener != null) {
                    AbortListener.actionPerformed(null);
                }
                e = ProgressListener.Error.UserAbborted;
                interrupt();
            }
            // No progress event is sent for the last file; triggerFinish reports it instead.
            // Example with 3 files: events (1,3) and (2,3) only.
            if (done != fileCounter) {
                triggerProgress(done, fileCounter);
            }
        }
        copy.addFile(null);
        // The copy is awaited only on a normal end; a job state of 2 is reported as FileAccess
        // instead of a finish event.
        if (!isInterrupted()) {
            // Warten bis File Copy fertig ist
            copy.join();
            if (copy.getJobState() == 2) {
                e = ProgressListener.Error.FileAccess;
            } else {
                triggerFinish();
            }
        }
        // Reports errors set inside the loop, such as offline mode, a missing cache target or user
        // abort, and the copy failure above.
        if (e != ProgressListener.Error.None) {
            triggerFileError(e);
        }
        // A cancelled monitor is left as it is; any other monitor is closed.
        if (pm != null && !pm.isCanceled()) {
            pm.close();
        }
        mainWindowInUse = false;
        Logger.getLogger(WorkerThread.class.getName()).finer("Download abgeschlossen.");
        // Set last, so a caller that sees isReady can read every path stored by this run.
        isReady = true;
    }

    /**
     * Dispatches on the Swing event thread or on a new thread each time; with new threads,
     * listeners may run in any order.
     */
    private void trigger(Runnable run, boolean invokeLater) {
        if (invokeLater) {
            SwingUtilities.invokeLater(run);
        } else {
            new Thread(run).start();
        }
    }

    private void triggerFileError(final ProgressListener.Error errCode) {
        for (final ProgressListener l : listeners.getListeners(ProgressListener.class)) {
            trigger(new Runnable() {
                @Override
                public void run() {
                    l.errorOccured(errCode);
                }
            }, l.useEDT());
        }
        emptyProgressListeners();
    }

    /**
     * Sends each listener both the count and the fraction; done 1 of total 4 gives (1, 4) and
     * 0.25.
     */
    private void triggerProgress(final int left, final int total) {
        for (final ProgressListener l : listeners.getListeners(ProgressListener.class)) {
            trigger(new Runnable() {
                @Override
                public void run() {
                    l.progressChanged(left, total);
                    l.progressChanged((double) left / (double) total);
                }
            }, l.useEDT());
        }
    }

    private void triggerFinish() {
        for (final ProgressListener l : listeners.getListeners(ProgressListener.class)) {
            trigger(new Runnable() {
                @Override
                public void run() {
                    l.downloadFinished();
                }
            }, l.useEDT());
        }
        emptyProgressListeners();
    }

    /**
     * Removes the first listener until the count is zero, which clears every ProgressListener.
     */
    private void emptyProgressListeners() {
        while (listeners.getListenerCount(ProgressListener.class) > 0) {
            listeners.remove(ProgressListener.class, listeners.getListeners(ProgressListener.class)[0]);
        }
    }

}
