package app.content;

/**
 * What a content library folder holds (written from its callers): the number of files, their
 * total size in bytes and how many of them are unread.
 */
public class FolderInfo {
    private final int fileCount;
    private final long totalSize;
    private final int unreadCount;

    public FolderInfo(final int fileCount, final long totalSize, final int unreadCount) {
        this.fileCount = fileCount;
        this.totalSize = totalSize;
        this.unreadCount = unreadCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
