package app.download2;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent2.StorageSpaceProvider;
import app.netinfo.ConnectivityState;
import app.shareddevice.errors.ProcessingException;
import app.shareddevice.errors.ReportException;
import app.shareddevice.errors.SharedDeviceException;
import app.shareddevice.errors.StorageException;

/**
 * Common part of public Downloaders
 */
public abstract class AbstractDownloader implements Downloader {

    private static final Logger logger = LoggerFactory.getLogger(AbstractDownloader.class);

    /**
     * Written by cancel, which may run on another thread than download; volatile makes the new
     * value visible to isCancelled.
     */
    private volatile boolean cancelled;
    private final Collection<DownloadListener> listeners = new ArrayList<>(1);
    /**
     * Stays -1 until a subclass calls setTotalSize; with -1 the space check passes whenever 0 or
     * more bytes are reported free.
     */
    private long totalSize = -1L;
    private final URI uri;
    private final StorageSpaceProvider diskSpaceChecker;
    private final ConnectivityState networkMonitor;

    /**
     * Ctor
     *
     * @param uri              resource to download
     * @param diskSpaceChecker helps to aware avalilable space
     * @param networkMonitor   helps to aware if network available
     */
    AbstractDownloader(URI uri, StorageSpaceProvider diskSpaceChecker, ConnectivityState networkMonitor) {
        this.uri = uri;
        this.diskSpaceChecker = diskSpaceChecker;
        this.networkMonitor = networkMonitor;
    }

    @Override
    public void download(File localDir, int desiredPermission) throws SharedDeviceException {
        // The network is checked before fetchSize contacts the server, and the size must be known
        // before ensureSpace compares against it.
        notifyListeners(DownloadEvent.INIT);
        try {
            prepare(localDir);
            ensureNetwork();
            fetchSize(localDir, desiredPermission);
            ensureSpace(localDir);
            transfer(localDir, desiredPermission);
        } catch (final SocketTimeoutException | StorageException e) {
            cleanup(localDir);
            notifyListeners(DownloadEvent.DOWNLOAD_ERROR);
            if (isNetworkAvailable()) {
                throw new StorageException(e.getMessage(), e);
            } else {
                throw new ProcessingException(e.getMessage(), e);
            }
        } catch (final SharedDeviceException e) {
            cleanup(localDir);
            notifyListeners(DownloadEvent.DOWNLOAD_ERROR);
            throw e;
        } catch (final InterruptedIOException e) {
            logger.info("Download interrupted, cancelling", e);
            notifyListeners(DownloadEvent.DOWNLOAD_CANCELED);
            Thread.currentThread().interrupt();
        }
        // Reached after success and after interruption, so a cancelled run reports
        // DOWNLOAD_CANCELED followed by END.
        cleanup(localDir);
        notifyListeners(DownloadEvent.END);
    }


    @Override
    public void addListener(final DownloadListener listener) {
        listeners.add(listener);
    }

    final URI getUri() {
        return uri;
    }

    /**
     * Tells if download operation has been cancelled
     *
     * @return true if operation has been cancelled
     */
    boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final long getTotalSize() {
        return totalSize;
    }

    /**
     * Transfers the resource to the local path
     *
     * @param localPath path to download file, in regard of downloading directory
     * @param mode      desired permission
     * @throws InterruptedIOException if thread has been interrupted
     * @throws SharedDeviceException  if download error occurs
     */
    protected abstract void transfer(File localPath, int mode)
        throws InterruptedIOException, SharedDeviceException;

    /**
     * Make size calculation of future download
     *
     * @param localPath path to download file, in regard of downloading directory
     * @param mode      desired permission
     * @throws InterruptedIOException if thread was interrupted
     * @throws SharedDeviceException  if download error occurs
     */
    protected abstract void fetchSize(File localPath, int mode)
        throws InterruptedIOException, SharedDeviceException;

    /**
     * Prepare for download operation
     *
     * @param localPath path to download file, in regard of downloading directory
     * @throws StorageException storage error
     */
    protected abstract void prepare(File localPath) throws StorageException;

    /**
     * Do any required cleanup.
     *
     * @param localDir path to download file, in regard of downloading directory
     */
    protected abstract void cleanup(File localDir);

    /**
     * Sets total size of expected download
     *
     * @param size total size of expected download
     */
    protected final void setTotalSize(final long size) {
        this.totalSize = size;
    }

    /**
     * Check if network is available.
     *
     * @return true if network is available
     */
    protected boolean isNetworkAvailable() {
        return networkMonitor.isNetworkAvailable();
    }

    /**
     * Notifies previously added listeners about download events
     *
     * @param downloadEvent the {@link DownloadEvent event} of download
     * @param parameters    parameters of notifiy event
     */
    void notifyListeners(final DownloadEvent downloadEvent, final Object... parameters) {
        if (!listeners.isEmpty()) {
            for (final DownloadListener listener : listeners) {
                listener.onEvent(downloadEvent, parameters);
            }
        }
    }

    private void ensureSpace(final File localDir)
        throws InterruptedIOException, SharedDeviceException {
        if (!hasEnoughSpace(localDir)) {
            throw new ReportException(localDir.getPath());
        }
    }

    private void ensureNetwork() throws ProcessingException {
        if (!isNetworkAvailable()) {
            throw new ProcessingException("No network connection available");
        }
    }

    private boolean hasEnoughSpace(final File localPath) throws InterruptedIOException, SharedDeviceException {
        try {
            // Strict comparison against the parent directory's free bytes: 100 bytes free for a
            // 100-byte download fails.
            return diskSpaceChecker.getAvailableBytes(localPath.getParentFile().getCanonicalPath())
                    > getTotalSize();
        } catch (final InterruptedIOException e) {
            throw e;
        } catch (final IOException e) {
            throw new StorageException(e);
        }
    }

    /**
     * Cancels downloading operation if necessary
     */
    @Override
    public void cancel() {
        // Only sets the flag and notifies; the transfer stops only where code reads isCancelled.
        cancelled = true;
        notifyListeners(DownloadEvent.DOWNLOAD_CANCELED);
    }
}
