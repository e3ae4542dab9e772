/*
 * Downloads a file while asking the server for deflate encoding, and keeps the received bytes in a
 * temp file: the plain one named by FileUtils2.getTempFileName or a ".deflate.tmp" one, chosen by
 * the response Content-Encoding. prepare removes the older of a destination/temp pair and converts
 * a temp that already matches the server. configureRequest picks Accept-Encoding from the temp
 * that exists, and downloadWithConnection resumes it with Range and If-Range. After a full
 * transfer, transfer inflates or renames the temp into the destination, and getTargetFile points
 * the cached modification time at the temp until the destination exists.
 */
package app.download2;

import app.certificate.TlsSocketFactory;

import app.util2.DateUtils2;
import app.util2.FileUtils2;
import app.util2.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import app.agent2.StorageSpaceProvider;
import app.netinfo.ConnectivityState;
import app.settings.SettingsStorage;
import app.shareddevice.errors.SharedDeviceException;
import app.shareddevice.errors.StorageException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The extension of {@link FileDownloader} that requests deflate-encoded content and decompresses it into the destination file.
 *
 */
public class CompressedDownloader extends FileDownloader {
    private static final Logger LOG = LoggerFactory.getLogger(CompressedDownloader.class);

    private static final String ENCODING_IDENTITY = "identity";
    private static final String ENCODING_DEFLATE = "deflate";

    /**
     * Appended to the absolute destination path, e.g. /data/a.bin becomes /data/a.bin.deflate.tmp.
     */
    private static final String DEFLATE_TEMP_SUFFIX = ".deflate.tmp";

    /**
     * Same storage as the superclass gets; here it supplies the cached modification time of the
     * temp file that goes into If-Range.
     */
    private final SettingsStorage storage3;

    CompressedDownloader(URI uri, StorageSpaceProvider freeSpaceChecker, ConnectivityState networkInfo,
                         TlsSocketFactory  tlsSocketFactory, SettingsStorage storage, List<SimpleImmutableEntry<String, String>> customHeaders) {
        super(uri, freeSpaceChecker, networkInfo, tlsSocketFactory, storage, customHeaders);
        this.storage3 = storage;
    }

    /**
     * Only one of the destination and the temp should survive, so when both exist the one with the
     * earlier lastModified is deleted.
     */
    private void resolveExistingFiles(File destFile) {
        File tempFile = getTempFile(destFile);

        if (destFile.exists() && tempFile.exists()) {
            LOG.debug("both {} and {} exists. Older file will be removed", destFile, tempFile);
            // On equal times the else branch runs, so the temp file is the one removed.
            if (destFile.lastModified() < tempFile.lastModified()) {
                LOG.debug("destFile is older and is removed: {}", destFile.delete());
            } else {
                LOG.debug("tempFile is older and is removed: {}", tempFile.delete());
            }
        }
        //     check with last modified time to see if up to date or not??
        if (isFileUpToDate(tempFile, getLastModified())) {
            LOG.debug("tempFile<{}> matches with server file. Just need to convert: {}", tempFile, convertDeflate(tempFile, destFile));
        }
    }

    private static String toDeflateTempPath(String filePath) {
        return filePath + DEFLATE_TEMP_SUFFIX;
    }

    /**
     * Open-ended range from the current temp length, e.g. 4096 bytes gives "bytes=4096-"; If-Range
     * carries the cached time so the server can answer with the rest (206) or the whole body
     * (200).
     */
    private static void addRangeHeaders(HttpURLConnection connection, long size, long mtime) {
        String range = "bytes=" + size + "-";
        String formatted = DateUtils2.formatRfc1123(mtime);
        connection.addRequestProperty("Range", range);
        connection.addRequestProperty("If-Range", formatted);
    }

    @Override
    void configureRequest(URLConnection conn, File destFile) {
        File tempFile = getTempFile(destFile);
        // A temp named ".mrx.tmp" holds plain bytes, so identity is requested to keep a resumed
        // range in the same format; otherwise deflate is requested.
        if (tempFile.exists() && tempFile.getName().endsWith(".mrx.tmp")) {
            conn.setRequestProperty("Accept-Encoding", ENCODING_IDENTITY);
            LOG.debug("requesting identity format since we have unzip temp file");
            return;
        }
        conn.setRequestProperty("Accept-Encoding", ENCODING_DEFLATE);
        LOG.debug("requesting deflate format");
    }

    /**
     * Returns true only when a plain temp is renamed or a deflate temp is fully inflated; on an
     * IOException the temp is deleted so the next attempt downloads from scratch.
     */
    boolean convertDeflate(File tempFile, File destFile) {
        if (tempFile.getName().endsWith(".mrx.tmp")) {
            return tempFile.renameTo(destFile);
        }
        boolean isSuccess = false;
        LOG.debug("start to unzip deflate format temp file");
        // nowrap reads raw deflate data without the zlib header and checksum; an Inflater passed
        // into InflaterInputStream is not ended when the stream closes, so the finally block ends
        // it to free native memory.
        Inflater inflater = new Inflater(true);//nowrap for no head
        try (FileInputStream fis = new FileInputStream(tempFile);
             InflaterInputStream iis = new InflaterInputStream(fis, inflater);
             FileOutputStream dest = new FileOutputStream(destFile)) {
            StreamUtils.copy(iis, dest);
            // The temp is deleted only after the whole stream has been copied.
            LOG.debug("deflate is converted; remove local file: {}", tempFile.delete());
            isSuccess = true;
        } catch (IOException e) {
            LOG.error("failed to decompress deflate format, remove corrupt file: {}", tempFile.delete(), e);
        } finally {
            inflater.end();
        }
        return isSuccess;
    }

    /**
     * Prefers the plain temp when it exists, otherwise returns the deflate path even if that file
     * does not exist, so callers check exists() themselves.
     */
    File getTempFile(File destFile) {
        File file = new File(FileUtils2.getTempFileName(destFile.getAbsolutePath()));
        if (!file.exists()) {
            file = new File(toDeflateTempPath(destFile.getAbsolutePath()));
        }
        return file;
    }

    @Override
    protected void prepare(File destFile) throws StorageException {
        // Parent directories are created before stale files are resolved.
        super.prepare(destFile);
        resolveExistingFiles(destFile);
    }

    @Override
    protected void transfer(File destFile, int timeoutMs) throws InterruptedIOException, SharedDeviceException {
        // An up-to-date destination skips both the request and the conversion.
        if (isFileUpToDate(destFile, getLastModified())) {
            //    no need to download since file is up to date
            LOG.debug("existing file<{}> is already up to date", destFile);
            return;
        }
        //config temp file. will use same mechanism to unzip the file or if no unzip is needed just rename it for following process
        //resume download should work the same way
        if (destFile.exists()) {
            // Removing the stale destination makes getTargetFile and later checks work on the temp
            // file instead.
            LOG.debug("existing file<{}> is out of date. Delete before start downloading: {}", destFile, destFile.delete());
        }

        super.transfer(destFile, timeoutMs);
        // A cancelled transfer keeps its temp so a later run can resume it with a Range request.
        if (isCancelled()) {
            LOG.debug("Download is interrupted; leave temp file: {}", getTempFile(destFile));
            return;
        }
        //now it is fully downloaded to temp files. Convert with same mechanism
        LOG.debug("Download fully completed; convert temp file to destination: {}", convertDeflate(getTempFile(destFile), destFile));
    }

    @Override
    void downloadWithConnection(HttpURLConnection conn, File destFile) throws IOException {
        // Looked up before connecting; size stays 0 when no temp exists, so no Range header is
        // sent.
        File tempFile = getTempFile(destFile);
        long size = 0;
        if (tempFile.exists()) {
            size = tempFile.length();
            LOG.debug("tempFile<{}> exists with size: {}", tempFile, size);
            long mtime = FileUtils2.getCachedModifiedTime(tempFile, storage3);
            addRangeHeaders(conn, size, mtime);
        }

        connect(conn);

        //for no-resume: can transfer to unzip temp file directly
        //for resume: need to determine whether response is for unzip or deflate temp file;
        // 206 requests with deflate content encoding
        String encoding = conn.getContentEncoding();
        LOG.debug("receive HTTP response encoding: {}", encoding);
        // The response encoding decides which temp receives the body: none or identity goes to the
        // plain temp, deflate to the deflate temp, anything else is a ConnectException that
        // transfer maps by network state.
        File currentTempFile = null;
        if (encoding == null || ENCODING_IDENTITY.equals(encoding)) {
            currentTempFile = new File(FileUtils2.getTempFileName(destFile.getAbsolutePath()));
        } else if (ENCODING_DEFLATE.equals(encoding)) {
            currentTempFile = new File(toDeflateTempPath(destFile.getAbsolutePath()));
        } else {
            throw new ConnectException("HTTP response returns un-recognized content encoding");
        }

        int responseCode = conn.getResponseCode();
        // 416 means the requested range is unsatisfiable, so the stored temp is discarded and the
        // next try starts from byte 0.
        if (responseCode == 416) {
            LOG.debug("HTTP request failed with range error({}). Remove local file and stop progress: {}", responseCode, tempFile.delete());
            throw new ConnectException("HTTP requested returned response code 416");
        } else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
            // A 206 must extend the very temp that was measured; e.g. a plain temp answered with a
            // deflate range would mix formats, so it is rejected.
            if (!tempFile.equals(currentTempFile)) {
                throw new ConnectException("HTTP response is different from temp file, fail and try next server");
            }
            downloadRange(conn, currentTempFile, size);
        } else if (responseCode == HttpURLConnection.HTTP_OK) {
            // 200 carries the whole body, so the old temp is deleted and currentTempFile is
            // written from byte 0.
            LOG.debug("full re-download is needed; remove local file: {}", tempFile.delete());
            downloadFull(conn, currentTempFile);
        } else {
            throw new ConnectException("HTTP requested returned response code " + responseCode);
        }
    }

    /**
     * Until the destination exists, the cached modification time belongs to the temp file.
     */
    @Override
    File getTargetFile(File destFile) {
        return destFile.exists() ? destFile : getTempFile(destFile);
    }
}
