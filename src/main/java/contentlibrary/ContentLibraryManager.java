/*
 * Front for the content library. Metadata and listing requests go straight to
 * ContentLibraryStorageHelper, while downloadFile first looks the file up there and only then
 * hands it to ContentLibraryDownloader.
 */
package contentlibrary;

import com.google.inject.Inject;

import java.util.List;

public final class ContentLibraryManager {
    private final ContentLibraryStorageHelper storageHelper;
    private final ContentLibraryDownloader downloader;

    @Inject
    public ContentLibraryManager(ContentLibraryStorageHelper contentLibraryStorageHelper, ContentLibraryDownloader contentLibraryDownloader) {
        this.storageHelper = contentLibraryStorageHelper;
        this.downloader = contentLibraryDownloader;
    }

    public String getFileMetadata(String path) {
        return storageHelper.getFileMetadataJson(path);
    }

    public List<String> listFiles(String path, int limit, int offset) {
        return storageHelper.listFiles(path, limit, offset);
    }

    /**
     * Returns false without touching the downloader when no row matches, for example for an empty
     * path. True means either a request was sent or a DS-not-connected failure was reported to the
     * callback.
     */
    public boolean downloadFile(String path, long fileId, ContentLibraryCallback callback) throws ContentLibraryException {
        OverridableContentInfo contentInfo = storageHelper.queryFile(path, fileId);
        if (contentInfo == null) {
            return false;
        }
        downloader.startDownload(path, contentInfo, callback);
        return true;
    }

    public void stopDownload() {
        downloader.stopDownload();
    }
}
