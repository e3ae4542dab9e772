package app.download2;

import java.io.File;

import app.shareddevice.errors.SharedDeviceException;

/**
 * Fetches one resource to a local file and reports its progress as {@link DownloadEvent}s.
 */
public interface Downloader {

    /**
     * Downloads to the local file; the int is the connection timeout in milliseconds.
     */
    void download(File localFile, int timeoutMs) throws SharedDeviceException;

    void addListener(DownloadListener listener);

    /**
     * The expected size, -1 while unknown.
     */
    long getTotalSize();

    void cancel();

    /**
     * Receives a downloader's events with their parameters.
     */
    interface DownloadListener {
        void onEvent(DownloadEvent event, Object... parameters);
    }
}
