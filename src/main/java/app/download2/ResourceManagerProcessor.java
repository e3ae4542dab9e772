package app.download2;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

import app.agent2.StorageSpaceProvider;
import app.catalog.AppSchedule;
import app.download.SslSocketFactoryProvider;
import app.netinfo.ConnectivityState;
import app.settings.SettingsStorage;
import net.quaritor.ssl.TrustManagerStrategy;

/**
 * Downloads resources that the deployment server publishes (the shared device logo, ...) to a
 * local file.
 */
public class ResourceManagerProcessor {

    /**
     * The header naming the server that a fallback download is made from.
     */
    public static final String HOST_HEADER = "Host";

    private final Provider<StorageSpaceProvider> storageSpaceProvider;
    private final Provider<ConnectivityState> connectivityState;
    private final Provider<SslSocketFactoryProvider> sslSocketFactoryProvider;
    private final Provider<SettingsStorage> settingsStorage;

    @Inject
    public ResourceManagerProcessor(Provider<StorageSpaceProvider> storageSpaceProvider,
                                    Provider<ConnectivityState> connectivityState,
                                    Provider<SslSocketFactoryProvider> sslSocketFactoryProvider,
                                    Provider<SettingsStorage> settingsStorage) {
        this.storageSpaceProvider = storageSpaceProvider;
        this.connectivityState = connectivityState;
        this.sslSocketFactoryProvider = sslSocketFactoryProvider;
        this.settingsStorage = settingsStorage;
    }

    /**
     * A downloader of a catalog app's file at the URL, sending the headers. The app's download
     * windows (schedules) limit when it reads; an app with a network restriction gets the same
     * resumable downloader (an interrupted download is reported paused and resumes from the
     * partial file), without windows.
     */
    public Downloader createDownloader(String url, List<AppSchedule> schedules,
                                       List<SimpleImmutableEntry<String, String>> headers,
                                       boolean isRestricted) throws URISyntaxException {
        URI uri = toAbsoluteUri(url);
        List<AppSchedule> windows = schedules == null ? Collections.emptyList() : schedules;
        if (!windows.isEmpty() || isRestricted) {
            return new ScheduledDownloader(uri, storageSpaceProvider.get(), connectivityState.get(),
                    socketFactory(uri, false), settingsStorage.get(), headers, windows);
        }
        return createDownloader(uri, false, headers);
    }

    /**
     * A plain downloader of the URI, sending the headers; with skipSslVerification any server
     * certificate is accepted.
     */
    public FileDownloader createDownloader(URI uri, boolean skipSslVerification,
                                           List<SimpleImmutableEntry<String, String>> headers) {
        return new FileDownloader(uri, storageSpaceProvider.get(), connectivityState.get(),
                socketFactory(uri, skipSslVerification), settingsStorage.get(), headers);
    }

    /**
     * A downloader of the URI for a configuration download: an FTP server's file (recursive: the
     * folder's files; overwrite: replace local files) or an HTTP(S) one; it counts the bytes read.
     */
    public Downloader openDownload(URI uri, boolean recursive, boolean overwrite) {
        Downloader downloader = "ftp".equalsIgnoreCase(uri.getScheme())
                ? new FtpDownloader(uri, storageSpaceProvider.get(), connectivityState.get(), recursive, overwrite)
                : createDownloader(uri, false, new ArrayList<SimpleImmutableEntry<String, String>>());
        return new CountingDownloader(downloader);
    }

    /**
     * The headers of a download made from the deployment server in place of a file redirect
     * server: the server of the app's install URL, as the {@link #HOST_HEADER}.
     */
    public List<SimpleImmutableEntry<String, String>> getFallbackHeaders(String installUrl) throws URISyntaxException {
        URI uri = toAbsoluteUri(installUrl);
        String host = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        List<SimpleImmutableEntry<String, String>> headers = new ArrayList<>();
        headers.add(new SimpleImmutableEntry<>(HOST_HEADER, host));
        return headers;
    }

    private SSLSocketFactory socketFactory(URI uri, boolean skipSslVerification) {
        if (!"https".equalsIgnoreCase(uri.getScheme())) {
            // Not used for a plain connection.
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        TrustManagerStrategy strategy = skipSslVerification ? TrustManagerStrategy.PERMISSIVE : TrustManagerStrategy.APP_CATALOG;
        return sslSocketFactoryProvider.get().createSocketFactory(uri.getHost(), strategy).orNull();
    }

    private static URI toAbsoluteUri(String url) throws URISyntaxException {
        URI uri = new URI(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new URISyntaxException(url, "Not an absolute URL");
        }
        return uri;
    }

    /**
     * A downloader of the resource at the URL; a malformed URL is refused here.
     */
    public UrlDownloader createDownloader(String url) throws URISyntaxException {
        return new UrlDownloader(toAbsoluteUri(url));
    }

    /**
     * Passes a downloader on and keeps the bytes read that its progress events report.
     */
    static final class CountingDownloader implements Downloader {
        private final Downloader downloader;
        private volatile long downloadedBytes = -1L;

        CountingDownloader(Downloader downloader) {
            this.downloader = downloader;
            downloader.addListener((event, parameters) -> {
                if (event == DownloadEvent.DOWNLOAD_START) {
                    downloadedBytes = 0L;
                } else if (event == DownloadEvent.DOWNLOAD_PROGRESS && parameters.length > 1
                        && parameters[1] instanceof Long) {
                    downloadedBytes = (Long) parameters[1];
                }
            });
        }

        @Override
        public void download(File localFile, int timeoutMs) throws app.shareddevice.errors.SharedDeviceException {
            downloader.download(localFile, timeoutMs);
        }

        @Override
        public void addListener(DownloadListener listener) {
            downloader.addListener(listener);
        }

        @Override
        public long getTotalSize() {
            return downloader.getTotalSize();
        }

        @Override
        public void cancel() {
            downloader.cancel();
        }

        @Override
        public long getDownloadedBytes() {
            return downloadedBytes;
        }
    }

    public static final class UrlDownloader {
        private final URI uri;

        UrlDownloader(URI uri) {
            this.uri = uri;
        }

        /**
         * Fetches the resource into the file, giving up after the timeout (connect and read).
         * The file is replaced only by a complete download.
         */
        public void download(File target, int timeoutMs) throws IOException {
            URL url = uri.toURL();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Download of " + uri + " failed: HTTP " + code);
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("Cannot create " + parent);
                }
                File partial = new File(target.getPath() + ".part");
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                if (!partial.renameTo(target)) {
                    partial.delete();
                    throw new IOException("Cannot write " + target);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
