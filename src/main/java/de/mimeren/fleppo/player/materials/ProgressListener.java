package de.mimeren.fleppo.player.materials;

import java.util.EventListener;

public interface ProgressListener extends EventListener {

    public enum Error {
        None, General, Filesystem, HostNotReachable, UserAbborted, IsOffline, FileAccess
    };

    /**
     * If implemented, this method is notified, once a download has been finished.
     */
    void downloadFinished();

    /**
     * If implemented, this method is notified on any progress change, when the size of the data to download is known.
     *
     * @param progress Monitoring the download.
     * @param max The maximum value, progress is measured against.
     */
    void progressChanged(int progress, int max);

    /**
     * If implemented, this method is notified on any progress change, when the size of the data to download is unknown.
     *
     * @param progress Monitoring the download.
     */
    void progressChanged(double progress);

    /**
     * If implemented, this method is notified if an error occurs.
     *
     * @param error The error that occurred
     */
    void errorOccured(Error error);

    /**
     * Tells whether this listener should be notified on the event dispatch thread.
     *
     * @return true, if notifications should use the EDT
     */
    boolean useEDT();
}
