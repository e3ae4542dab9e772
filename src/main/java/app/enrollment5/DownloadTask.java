/*
 * Downloads one resource with a downloader chosen by protocol and records downloaded APK paths in
 * the transient store for the install step. send reads a protocol code from the first argument and
 * hands the remaining arguments to that protocol's request factory. It runs the download with a
 * listener that forwards progress and status text to the ActionListener kept in a field. Each
 * known download error type maps to its own event-log and listener messages, and drain cancels the
 * request last started.
 */
package app.enrollment5;

import com.google.common.base.Optional;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import app.download3.DownloadListener2;
import app.download3.DownloadRequest;
import app.download3.DownloadRequestFactory;
import app.download3.Protocol;
import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.Progress;
import app.events2.TransientStore;
import app.shareddevice.errors.CertificateException2;
import app.shareddevice.errors.ConfigurationException;
import app.shareddevice.errors.ProcessingException;
import app.shareddevice.errors.ReportException;
import app.shareddevice.errors.SharedDeviceException;
import app.shareddevice.errors.StorageException;
import eventlog.EventLogger;
import strings.StringKey;
import strings.StringRetriever;

public class DownloadTask extends BaseTask {

    /**
     * Key of a List<String> of local file paths, also read by ApkInstallTask.
     */
    public static final String APK_PATH_KEY = "apkPath";

    private static final int BUFFER_SIZE = 1024;

    /**
     * 2 × 60 × 1000 = 120000 ms, passed as the download timeout.
     */
    private static final int TIMEOUT_MS = 2 * 60 * 1000;

    private static final String APK_EXTENSION = ".apk";

    /**
     * Kept in a field so the anonymous listener and sendStatus reach the listener of the current
     * send, and a later send replaces it.
     */
    private ActionListener callback;

    /**
     * Kept so drain can cancel the request that was last created.
     */
    private DownloadRequest currentDownload;

    private final Map<Protocol, DownloadRequestFactory> downloaderFactories;

    private final StringRetriever messages;

    public DownloadTask(
            final Map<Protocol, DownloadRequestFactory> downloaderFactories,
            final StringRetriever messages,
            final EventLogger eventLogger) {
        super(eventLogger);

        this.downloaderFactories = downloaderFactories;
        this.messages = messages;
    }

    /**
     * send calls onSuccess as soon as this returns normally, so failures must arrive as
     * exceptions.
     */
    private void downloadResource(
            final TransientStore context,
            final DownloadRequest currentDownload) throws SharedDeviceException {

        currentDownload.download(new DownloadListener2() {

            private final Progress progress = new Progress();

            @Override
            public void onDownloadComplete(final URI uri, final File localFile) {
                // A finished file is recorded only if it still exists and its path contains ".apk"
                // in any letter case, so "/sdcard/App.APK" matches. The first match creates and
                // stores the list, and later matches are added to that same list in place.
                if (localFile.exists()) {
                    final String filePath = localFile.getPath();
                    final String lowercase = filePath.toLowerCase();

                    if (lowercase.contains(APK_EXTENSION)) {
                        final Optional<List<String>> keys = context.get(APK_PATH_KEY);
                        if (keys.isPresent()) {
                            keys.get().add(filePath);
                        } else {
                            final List<String> list = new ArrayList<String>();
                            list.add(filePath);
                            context.put(APK_PATH_KEY, list);
                        }
                    }
                }
            }

            @Override
            public void onDownloadCanceled(final URI uri, final File localFile) {
                localFile.delete();
            }

            @Override
            public void onDownloadProgress(final URI uri, final File localFile, final Long size, final Long downloaded) {
                // Byte counts are narrowed to int by intValue before going into the progress
                // object.
                progress.setSize(size.intValue());
                progress.setOffset(downloaded.intValue());
                sendStatus(progress);

                // Only scheme, host and port are shown; the URI path is replaced with "/...".
                final String server = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort() + "/...";
                final String fileName = localFile.getName();
                // Size in KB, rounded down with a floor of 1: 500 bytes gives 1, and 5000 bytes
                // gives 5000 / 1024 = 4.
                final long fileSize = size < BUFFER_SIZE ? 1 : size / BUFFER_SIZE;
                callback.onMessage(messages.getFormattedString(StringKey.INFO_DOWNLOAD_RESOURCE, server, fileName, String.valueOf((int) fileSize)));
            }

            @Override
            public void onDownloadFailed(final URI uri, final File localFile) {
                // On failure the progress is reset to zero and the status text shows a size of
                // "0".
                progress.setSize(0L);
                progress.setOffset(0L);
                sendStatus(progress);

                final String server = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort() + "/...";
                final String fileName = localFile.getName();
                final String fileSize = "0";
                callback.onMessage(messages.getFormattedString(StringKey.INFO_DOWNLOAD_RESOURCE, server, fileName, fileSize));
            }

        }, TIMEOUT_MS);

    }

    private void sendStatus(final Progress progress) {
        callback.onProgress(progress);
    }

    @Override
    public void send(
            final Queue<String> args,
            final TransientStore context,
            final ActionListener callback,
            final EnrollmentEnvironment finisher) {

        this.callback = callback;

        // The first argument must be a numeric protocol code, otherwise Integer.parseInt throws
        // out of send. poll removes it, so the factory sees only the remaining arguments.
        final Protocol protocol = Protocol.fromCode(Integer.parseInt(args.poll()));

        currentDownload = downloaderFactories.get(protocol).createRequest(args);

        // Each specific exception type gets its own event-log and listener text, and any other
        // SharedDeviceException falls to the last catch. All of these errors are marked TEMPORARY.
        try {
            downloadResource(context, currentDownload);

            callback.onSuccess();
        } catch (final CertificateException2 notFound) {
            reportFailure(messages.getFormattedString(StringKey.FAILURE_DOWNLOAD_RESOURCE_NOT_FOUND_SHORT, currentDownload.getDestination().getName()));
            callback.onError(
                    FailureType.TEMPORARY,
                    messages.getFormattedString(StringKey.FAILURE_DOWNLOAD_RESOURCE_NOT_FOUND, currentDownload.getDestination().getName()));
        } catch (final StorageException ioError) {
            reportFailure(messages.getFormattedString(
                    StringKey.FAILURE_DOWNLOAD_RESOURCE_IO_ERROR, currentDownload.getServerAddress()));
            callback.onError(FailureType.TEMPORARY, messages.getString(StringKey.FAILURE_DOWNLOAD_RESOURCE_IO_ERROR_SHORT));
        } catch (final ProcessingException noConnection) {
            reportFailure(messages.getString(StringKey.FAILURE_DOWNLOAD_RESOURCE_NO_CONNECTION));
            callback.onError(FailureType.TEMPORARY, messages.getString(StringKey.FAILURE_DOWNLOAD_RESOURCE_NO_CONNECTION_SHORT));
        } catch (final ConfigurationException authentication) {
            reportFailure(messages.getFormattedString(StringKey.FAILURE_DOWNLOAD_RESOURCE_AUTHENTICATION_SHORT, currentDownload.getServerAddress()));
            callback.onError(FailureType.TEMPORARY, messages.getString(StringKey.FAILURE_DOWNLOAD_RESOURCE_AUTHENTICATION));
        } catch (final ReportException noSpace) {
            reportFailure(messages.getFormattedString(StringKey.FAILURE_DOWNLOAD_RESOURCE_NO_SPACE_SHORT, currentDownload.getDestination().getName()));
            callback.onError(
                    FailureType.TEMPORARY,
                    messages.getFormattedString(StringKey.FAILURE_DOWNLOAD_RESOURCE_NO_SPACE, currentDownload.getDestination().getName()));
        } catch (final SharedDeviceException failure) {
            reportFailure(messages.getFormattedString(StringKey.FAILURE_DOWNLOAD_RESOURCE, failure.getMessage()));
            callback.onError(FailureType.TEMPORARY, messages.getString(StringKey.FAILURE_DOWNLOAD_RESOURCE_SHORT));
        }
    }

    @Override
    public void flush(final java.util.Queue<String> args, final TransientStore context) {
        // no need to implement
    }

    /**
     * Does nothing before the first send, and otherwise cancels the request from the last send.
     */
    @Override
    public void drain(final java.util.Queue<String> args, final TransientStore context) {
        if (currentDownload != null) {
            currentDownload.cancel();
        }
    }
}
