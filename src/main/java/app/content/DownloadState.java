package app.content;

/**
 * Where a content library file's download stands (written from its callers): no download,
 * waiting in the queue, receiving blocks, received.
 */
public enum DownloadState {
    NOT_DOWNLOADED,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED
}
