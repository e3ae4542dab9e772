/*
 * Shared base for download requests. A subclass constructor parses its input, setting url through
 * buildUrl and destination through prepareDestination. download then turns url into a URI, opens a
 * Downloader through the connection factory, relays its events to a DownloadListener2 and starts
 * it. The active Downloader is kept so cancel and getDownloadedBytes can reach it; both tolerate
 * being called before any download. getServerAddress rebuilds scheme, host and port, using the
 * subclass default port when the URL gives none.
 */
package app.download3;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.slf4j.Logger;

import app.download2.Downloader;
import app.download2.ResourceManagerProcessor;
import app.shareddevice.errors.SharedDeviceException;
import app.storage2.PathProvider;

abstract class AbstractDownloadRequest implements app.download3.DownloadRequest {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(app.download3.AbstractDownloadRequest.class);

    private final PathProvider fileUtils;
    /**
     * Set by subclass parsing during construction; download and getServerAddress read it.
     */
    String url;
    private final app.download2.ResourceManagerProcessor connectionFactory;
    /**
     * Assigned only by prepareDestination, after the name has been checked to stay inside the
     * target directory; null until then.
     */
    private File destination;
    /**
     * Null until download runs; each download call replaces it with a new Downloader.
     */
    private Downloader activeDownload;
    /**
     * Default destination subclasses pass to prepareDestination when no path is given;
     * PathProvider.expandPathTokens expands it.
     */
    static final String SDCARD_PLACEHOLDER = "%sdcard%";

    AbstractDownloadRequest(ResourceManagerProcessor connectionFactory, PathProvider fileUtils) {
        this.connectionFactory = connectionFactory;
        this.fileUtils = fileUtils;
    }

    /**
     * URI.create rejects malformed input; any such exception is rethrown as SharedDeviceException
     * with the same message.
     */
    private static URI toUri(String url) throws app.shareddevice.errors.SharedDeviceException {
        try {
            return URI.create(url);
        } catch (Exception e) {
            throw new app.shareddevice.errors.SharedDeviceException(e.getMessage(), e);
        }
    }

    private void startDownload(final app.download3.DownloadListener2 listener, int maxDownloadRetries, final URI uri, final File destination) throws SharedDeviceException {
        activeDownload = connectionFactory.openDownload(uri,false,true);
        // The listener is attached before start, so a start event raised during start still
        // reaches the caller; for DOWNLOAD_START data[0] is the total and transferred is reported
        // as 0.
        activeDownload.addListener((event, data) -> {
            switch(event)
            {
                case DOWNLOAD_START:
                    listener.onDownloadProgress(uri, destination, (Long) data[0], 0L);
                    break;
                case DOWNLOAD_PROGRESS:
                    listener.onDownloadProgress(uri, destination, (Long) data[0], (Long) data[1]);
                    break;
                case DOWNLOAD_END:
                    listener.onDownloadComplete(uri, destination);
                    break;
                case DOWNLOAD_CANCELED:
                    listener.onDownloadCanceled(uri, destination);
                    break;
                default:
                    break;
            }
        });
        activeDownload.start(destination, maxDownloadRetries);
    }

    private String buildPortSuffix(URI uri) {
        int port = uri.getPort();
        if (port == -1L) {
            port = getDefaultPort();
        }
        return ":" + port;
    }

    abstract int getDefaultPort();

    @Override
    public long getDownloadedBytes() {
        // Returns -1 when no download has been started yet.
        return activeDownload != null ? activeDownload.getDownloadedBytes() : -1L;
    }

    @Override
    public File getDestination() {
        return destination;
    }

    /**
     * Starts the download, notifying the provided listener about download updates.
     * @param listener The DownloadListener that should be notified about the status of the download
     * @param maxDownloadRetries Maximum number of retries for the download
     * @throws SharedDeviceException if the download cannot be started
     */
    @Override
    public void download(final app.download3.DownloadListener2 listener, int maxDownloadRetries) throws SharedDeviceException {
        startDownload(listener, maxDownloadRetries, toUri(url), destination);
    }

    @Override
    public void cancel() {
        if(activeDownload != null) {
            activeDownload.cancel();
        }
    }

    @Override
    public String getServerAddress() {
        try {
            URI uri = toUri(url);
            return uri.getScheme() + "://" + uri.getHost() + buildPortSuffix(uri);
        } catch (Exception e) {
            return "N/A";
        }
    }

    String buildUrl(String urlPath, String fileName) {
        StringBuilder urlBuilder = new StringBuilder(urlPath);
        if (!urlBuilder.toString().endsWith("/")) urlBuilder.append('/');
        urlBuilder.append(fileName);
        return urlBuilder.toString().replace(" ", "%20");
    }

    /**
     * Creates the expanded directory when it is missing, logging the mkdirs result without
     * checking it. It then throws IllegalArgumentException for a name such as "../x" that resolves
     * outside that directory.
     */
    void prepareDestination(String fileName, String destinationPath) {
        String expandedDestinationPath = fileUtils.expandPathTokens(destinationPath);
        File dirFile = new File(expandedDestinationPath);
        if (!dirFile.exists()) {
            boolean result = dirFile.mkdirs();
            LOG.debug("make dir {}, result {}", dirFile, result);
        }
        File candidate = new File(dirFile, fileName);
        if (!isInsideDirectory(dirFile, candidate)) {
            throw new IllegalArgumentException("File name leaves the destination directory: " + fileName);
        }
        destination = candidate;
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            // The trailing separator keeps "/data/dl" from accepting "/data/dl2/file"; canonical
            // paths resolve ".." and symbolic links before the comparison.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside, so prepareDestination rejects
            // it.
            return false;
        }
    }
}
