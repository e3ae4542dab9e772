package app.download3;

import java.io.File;

import app.shareddevice.errors.SharedDeviceException;

public interface DownloadRequest {
    /**
     * The implementations here return -1 before download has been called.
     */
    long getDownloadedBytes() throws SharedDeviceException;

    File getDestination();

    /**
     * Starts the download, notifying the provided listener about download updates.
     *
     * @param downloadListener   The DownloadListener that should be notified about the status of the download
     * @param maxDownloadRetries Maximum number of retries for the download
     * @throws SharedDeviceException if the download cannot be started
     */
    void download(final DownloadListener2 downloadListener, int maxDownloadRetries) throws SharedDeviceException;

    /**
     * Has no effect if the download was never started.
     */
    void cancel();

    String getServerAddress();
}
