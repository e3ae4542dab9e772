package app.download2;

/**
 * The events a {@link Downloader} reports to its listeners. DOWNLOAD_START carries the total size,
 * DOWNLOAD_PROGRESS the total size and the bytes read so far.
 */
public enum DownloadEvent {
    INIT,
    DOWNLOAD_START,
    DOWNLOAD_PROGRESS,
    DOWNLOAD_END,
    DOWNLOAD_PAUSED,
    DOWNLOAD_ERROR,
    DOWNLOAD_CANCELED,
    END
}
