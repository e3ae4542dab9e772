/*
 * Downloads the resource at a URI over HTTP or HTTPS into a file in chunks, reporting start,
 * progress and end events to listeners. fetchSize opens one connection to record the total size,
 * the expected final file length and Last-Modified. transfer opens a second connection that
 * downloadWithConnection connects and downloadFull or downloadRange stream to disk. contentLength
 * and lastModified, set by fetchSize, feed isFileUpToDate and cleanup. Hooks such as
 * configureRequest, downloadWithConnection, getTargetFile and onDownloadEnd let subclasses change
 * headers, resume logic, the file whose time is cached, and the end event.
 */
package app.download2;

import com.google.common.base.Optional;

import app.util2.FileUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLConnection;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.agent2.StorageSpaceProvider;
import app.netinfo.ConnectivityState;
import app.settings.SettingsStorage;
import app.shareddevice.errors.CertificateException2;
import app.shareddevice.errors.PolicyException;
import app.shareddevice.errors.ProcessingException;
import app.shareddevice.errors.SharedDeviceException;
import app.shareddevice.errors.StorageException;

/**
 * The downloader implementation that uses HTTP service to read content from the target URI.
 *
 */
public class FileDownloader extends AbstractDownloader {
    private static final int SMALL_BUFFER_SIZE = 1024;
    /**
     * 524288 bytes: both the buffer size and the largest single read.
     */
    private static final int CHUNK_SIZE = 512 /*KB*/ * 1024;
    /**
     * Applied only to HTTPS connections in configureConnection.
     */
    private static final int READ_TIMEOUT_MS = 10 * 1000;
    /**
     * Read by resolveContentLength in preference to the standard Content-Length.
     */
    final static String HEADER_FILE_CONTENT_LENGTH = "File-Content-Length";
    /**
     * When present, overrides the expected length of the finished file, which can differ from the
     * number of bytes transferred.
     */
    private final static String HEADER_ORIGINAL_LENGTH = "Original-Length";

    private final SSLSocketFactory sslSocketFactory;
    private final SettingsStorage storage;
    private final List<SimpleImmutableEntry<String, String>> customHeaders;
    /**
     * Stays 0 before fetchSize or when the server sends no Last-Modified; cleanup then caches
     * nothing.
     */
    private long lastModified;
    /**
     * Expected length of the finished file that isFileUpToDate compares against; 0 until fetchSize
     * runs.
     */
    private long contentLength;

    /**
     * -1 until connect has been called.
     */
    private int responseCode = -1;

    FileDownloader(URI uri, StorageSpaceProvider freeSpaceChecker, ConnectivityState networkInfo, SSLSocketFactory sslSocketFactory, SettingsStorage storage, List<SimpleImmutableEntry<String, String>> customHeaders) {
        super(uri, freeSpaceChecker, networkInfo);
        this.sslSocketFactory = sslSocketFactory;
        this.storage = storage;
        this.customHeaders = customHeaders;
    }

    /**
     * Determines next chunk length given current remaining length that is yet to download.
     */
    private static int computeChunkLength(long totalLength, long downloadedLength) {
        // Shrinks the last read to the bytes left, e.g. total 1,000,000 with 800,000 read gives
        // 200,000 instead of 524288; an unknown total (-1) always gives CHUNK_SIZE.
        boolean hasMarginError = (totalLength != -1) && ((downloadedLength + CHUNK_SIZE) > totalLength);
        if (hasMarginError) {
            long diff = totalLength - downloadedLength;
            return (int) diff;
        }
        return CHUNK_SIZE;
    }

    private static boolean shouldContinueDownload(long totalLength, int bytesRead, long totalRead) {
        // Keeps reading until end of stream or until the total is reached; with an unknown total
        // (-1) it reads to end of stream. bytesRead starts at 0, so the first check passes.
        return bytesRead != -1 && (totalRead < totalLength || totalLength == -1);
    }

    private long writeChunk(BufferedOutputStream bufferedOutputStream, long totalLength, byte[] data, int bytesRead, long totalRead) throws IOException {
        // A read of 0 or -1 writes nothing; the running total is increased before the progress
        // event, so listeners see the count including this chunk.
        if (bytesRead > 0) {
            notifyListeners(DownloadEvent.DOWNLOAD_PROGRESS, totalLength, totalRead += bytesRead);
            bufferedOutputStream.write(data, 0, bytesRead);
        }
        return totalRead;
    }

    boolean isFileUpToDate(File destFile, long lastModified) {
        return destFile.exists() && (destFile.length() == contentLength) && (destFile.lastModified() >= lastModified);
    }

    /**
     * Downloads the full file from the start.
     */
    protected void downloadFull(HttpURLConnection conn, File destFile) throws IOException {
        // A start of 0 replaces any earlier content, unless the destination is already up to
        // date.
        downloadRange(conn, destFile, 0);
    }

    /**
     * When the file is already up to date it is opened for append and nothing is read, leaving it
     * untouched; otherwise it appends when startByte > 0 and truncates at 0. totalRead starts at
     * startByte, so resuming at 300,000 of 1,000,000 first reads min(524288, 700000) = 524288.
     */
    void downloadRange(HttpURLConnection conn, File destFile, long startByte) throws IOException {
        notifyListeners(DownloadEvent.DOWNLOAD_START, getTotalSize());
        boolean upToDate = isFileUpToDate(destFile, conn.getLastModified());
        try (InputStream in = conn.getInputStream();
             OutputStream out = new FileOutputStream(destFile, upToDate || startByte > 0);
             BufferedOutputStream outStream = new BufferedOutputStream(out)) {

            if (!upToDate) {
                byte[] buffer = new byte[CHUNK_SIZE];
                int bytesRead = 0;
                long totalRead = startByte;
                while (shouldReadMore(bytesRead, totalRead)) {
                    int chunkLength = computeChunkLength(getTotalSize(), totalRead);
                    bytesRead = in.read(buffer, 0, chunkLength);
                    totalRead = writeChunk(outStream, getTotalSize(), buffer, bytesRead, totalRead);
                }
            }
        }
        // Runs after try-with-resources has flushed and closed the file, including after a
        // cancelled loop.
        onDownloadEnd(destFile, conn.getLastModified());
    }

    /**
     * No-op hook run before connecting; CompressedDownloader sets Accept-Encoding here.
     */
    void configureRequest(URLConnection conn, File destFile) {
    }

    void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * Checked before every read, so cancellation stops the loop at the next chunk; subclasses may
     * add further limits.
     */
    boolean shouldReadMore(int bytesRead, long totalRead) {
        return !isCancelled() && shouldContinueDownload(getTotalSize(), bytesRead, totalRead);
    }

    @Override
    protected void cleanup(File destFile) {
        // Caches the time on getTargetFile, which a subclass may redirect to a temp file.
        if (lastModified != 0) {
            FileUtils2.updateCachedModifiedTime(getTargetFile(destFile), lastModified, storage);
        }
    }

    @Override
    protected void prepare(File destFile) throws StorageException {
        try {
            FileUtils2.createParentDirectories(destFile);
        } catch (SecurityException e) {
            throw new StorageException(destFile.getAbsolutePath(), e);
        }
    }

    @Override
    protected void transfer(File destFile, int timeoutMs) throws InterruptedIOException, SharedDeviceException {
        // openConnection3 applies the timeout, custom headers, TLS factory and configureRequest;
        // the connection is closed in finally on every path.
        HttpURLConnection conn = openConnection3(destFile, timeoutMs);
        try {
            downloadWithConnection(conn, destFile);
        } catch (FileNotFoundException e) {
            throw new CertificateException2(e.getMessage(), e);
        } catch (ConnectException e) {
            // The same ConnectException becomes a StorageException when the network is available
            // and a ProcessingException when it is not.
            boolean connectionAvailable = isNetworkAvailable();
            throw connectionAvailable ? new StorageException(e.getMessage(), e) : new ProcessingException(e.getMessage(), e);
        } catch (InterruptedIOException e) {
            throw e;
        } catch (IOException e) {
            throw new StorageException(e.getMessage(), e);
        } finally {
            conn.disconnect();
        }
    }

    @Override
    protected final void fetchSize(File destFile, int timeoutMs) throws InterruptedIOException, SharedDeviceException {
        HttpURLConnection conn = openConnection3(destFile, timeoutMs);
        try {
            connect(conn);
            // The total size drives progress and chunk limits; contentLength starts equal to it
            // but Original-Length can replace it, e.g. 400,000 bytes sent with Original-Length
            // 1,000,000 makes isFileUpToDate expect 1,000,000.
            setTotalSize(resolveContentLength(conn));
            contentLength = getTotalSize();

            String originalLength = conn.getHeaderField(HEADER_ORIGINAL_LENGTH);
            if (originalLength != null) {
                contentLength = Long.parseLong(originalLength);
            }
            // Kept for isFileUpToDate, getLastModified and cleanup.
            lastModified = conn.getLastModified();
        } catch (InterruptedIOException e) {
            throw e;
        } catch (IOException e) {
            throw new StorageException(e.getMessage(), e);
        } finally {
            conn.disconnect();
        }
    }

    void connect(HttpURLConnection conn) throws IOException {
        conn.connect();
        // getResponseCode reads the status line, and the code is kept for the public getter.
        responseCode = conn.getResponseCode();
    }

    HttpURLConnection openConnection3(File destFile, int timeoutMs) throws InterruptedIOException, SharedDeviceException {
        HttpURLConnection conn;
        try {
            // A URI that cannot form a URL becomes a PolicyException.
            conn = (HttpURLConnection) getUri().toURL().openConnection();
            configureConnection(conn, timeoutMs);
            configureRequest(conn, destFile);
            return conn;
        } catch (MalformedURLException e) {
            throw new PolicyException(e.getMessage(), e);
        } catch (InterruptedIOException e) {
            throw e;
        } catch (IOException e) {
            throw new StorageException(e.getMessage(), e);
        }
    }

    /**
     * Default path: no Range header, whole body from byte 0.
     */
    void downloadWithConnection(HttpURLConnection conn, File destFile) throws IOException {
        connect(conn);
        downloadFull(conn, destFile);
    }

    File getTargetFile(File destFile) {
        return destFile;
    }

    protected long resolveContentLength(HttpURLConnection conn) {
        // getContentLength gives -1 when the length is unknown; File-Content-Length takes priority
        // when sent.
        long defaultLength = conn.getContentLength();
        Optional<String> fileContentLength = Optional.fromNullable(conn.getHeaderField(HEADER_FILE_CONTENT_LENGTH));
        return fileContentLength.isPresent() ? Long.parseLong(fileContentLength.get()) : defaultLength;
    }

    protected long getLastModified() {
        return lastModified;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Hook for subclasses; the default always reports the end of the download.
     */
    void onDownloadEnd(File destFile, long lastModified) {
        notifyListeners(DownloadEvent.DOWNLOAD_END);
    }

    void configureConnection(URLConnection conn, int timeOut) {
        conn.setConnectTimeout(timeOut);
        // addRequestProperty adds values rather than replacing them, so repeated header names are
        // all sent.
        for (SimpleImmutableEntry<String, String> header : customHeaders) {
            conn.addRequestProperty(header.getKey(), header.getValue());
        }

        Optional<UrlScheme> scheme = UrlScheme.forName(getUri().getScheme());
        // The cast is made only for the HTTPS scheme; other schemes keep the default socket
        // factory and get no read timeout here.
        if (scheme.isPresent() && scheme.get() == UrlScheme.HTTPS) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;
            httpsConnection.setSSLSocketFactory(sslSocketFactory);
            httpsConnection.setDoInput(true);
            httpsConnection.setReadTimeout(READ_TIMEOUT_MS);
        }
    }
}
