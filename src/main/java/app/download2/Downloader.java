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
     * Downloads to the local file, trying again after a failure up to maxRetries times (each try
     * with a two-minute connection timeout); the last failure is thrown.
     */
    default void start(File localFile, int maxRetries) throws SharedDeviceException {
        for (int attempt = 0; ; attempt++) {
            try {
                download(localFile, 2 * 60 * 1000);
                return;
            } catch (SharedDeviceException e) {
                if (attempt >= maxRetries) {
                    throw e;
                }
            }
        }
    }

    /**
     * The bytes read so far, -1 while unknown.
     */
    default long getDownloadedBytes() {
        return -1L;
    }

    /**
     * Receives a downloader's events with their parameters.
     */
    interface DownloadListener {
        void onEvent(DownloadEvent event, Object... parameters);
    }
}
