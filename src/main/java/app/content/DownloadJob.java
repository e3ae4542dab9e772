package app.content;

/**
 * One requested download of a content library file (written from its callers): the library row
 * it fills, the server's file id and version it asks for, whether the user started it, its state
 * and the bytes received of the expected total (the total is an estimate until the last block).
 */
public class DownloadJob {
    private final long contentId;
    private final int fileId;
    private final int version;
    private final boolean triggered;
    private volatile DownloadState state = DownloadState.QUEUED;
    private volatile long downloadedBytes;
    private volatile long totalBytes;

    public DownloadJob(final long contentId, final int fileId, final int version, final boolean triggered) {
        this.contentId = contentId;
        this.fileId = fileId;
        this.version = version;
        this.triggered = triggered;
    }

    public long getContentId() {
        return contentId;
    }

    public int getFileId() {
        return fileId;
    }

    public int getVersion() {
        return version;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(final DownloadState state) {
        this.state = state;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    /** The first bytes received turn a queued job into a downloading one. */
    public void setDownloadedSize(final long bytes) {
        this.downloadedBytes = bytes;
        if (bytes > 0 && state == DownloadState.QUEUED) {
            state = DownloadState.DOWNLOADING;
        }
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalSize(final long bytes) {
        this.totalBytes = bytes;
    }

    boolean matches(final int fileId, final int version) {
        return this.fileId == fileId && this.version == version;
    }
}
