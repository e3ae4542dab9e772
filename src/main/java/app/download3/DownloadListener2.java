package app.download3;

import java.io.File;
import java.net.URI;

/**
 * Implemented by a listener that needs to be notified of download updates.
 */
public interface DownloadListener2 {

    /**
     * AbstractDownloadRequest reports transferred as 0 when the download starts.
     */
    void onDownloadProgress(URI uri, File destination, Long total, Long transferred);

    void onDownloadFailed(URI uri, File destination);

    void onDownloadComplete(URI uri, File destination);

    void onDownloadCanceled(URI uri, File destination);
}
