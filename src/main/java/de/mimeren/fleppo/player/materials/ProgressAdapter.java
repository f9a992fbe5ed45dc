package de.mimeren.fleppo.player.materials;

/**
 * This class provides default implementations for ProgressListeners.
 */
public class ProgressAdapter implements ProgressListener {

    /**
     * If implemented, this method is notified, once a download has been finished.
     */
    @Override
    public void downloadFinished() {
    }

    /**
     * If implemented, this method is notified on any progress change, when the size of the data to download is known.
     *
     * @param progress Monitoring the download.
     * @param max The maximum value, progress is measured against.
     */
    @Override
    public void progressChanged(int progress, int max) {
    }

    /**
     * If implemented, this method is notified on any progress change, when the size of the data to download is unknown.
     *
     * @param progress Monitoring the download.
     */
    @Override
    public void progressChanged(double progress) {
    }

    /**
     * If implemented, this method is notified if an error occurs.
     *
     * @param error The error that occurred
     */
    @Override
    public void errorOccured(Error error) {

    }

    @Override
    public boolean useEDT() {
        return true;
    }
}
