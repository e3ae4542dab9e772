package app.download2;

import com.google.inject.Inject;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.download.FileRedirectServer;
import app.download.FileRedirectSettings;
import app.shareddevice.errors.ProcessingException;
import app.shareddevice.errors.SharedDeviceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads a catalog app's file through the file redirect (XTreme Hub) servers: the app's
 * XtHubConfigURL names the file with the host placeholder "%HOST%" ("%25HOST%25" encoded), which
 * is replaced by each hub's host in the order the settings give them until one serves the file.
 * With fallback, the deployment server (the {@link ResourceManagerProcessor#HOST_HEADER} of the
 * fallback headers) is tried last.
 */
public class XtHubDownloadProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(XtHubDownloadProcessor.class);
    private static final String[] HOST_PLACEHOLDERS = {"%25HOST%25", "%HOST%"};

    private final ResourceManagerProcessor resourceManagerProcessor;

    @Inject
    public XtHubDownloadProcessor(ResourceManagerProcessor resourceManagerProcessor) {
        this.resourceManagerProcessor = resourceManagerProcessor;
    }

    public Downloader download(String xtHubUrl, FileRedirectSettings settings) throws URISyntaxException {
        return new HubDownloader(hubSources(xtHubUrl, settings));
    }

    public Downloader downloadWithFallback(String xtHubUrl, FileRedirectSettings settings,
                                           List<SimpleImmutableEntry<String, String>> fallbackHeaders) throws URISyntaxException {
        List<Source> sources = hubSources(xtHubUrl, settings);
        for (SimpleImmutableEntry<String, String> header : fallbackHeaders) {
            if (ResourceManagerProcessor.HOST_HEADER.equalsIgnoreCase(header.getKey())) {
                sources.add(new Source(withHost(xtHubUrl, header.getValue()), false, fallbackHeaders));
            }
        }
        return new HubDownloader(sources);
    }

    private List<Source> hubSources(String xtHubUrl, FileRedirectSettings settings) throws URISyntaxException {
        List<Source> sources = new ArrayList<>();
        for (Map<String, FileRedirectServer> group : settings.getServersValue()) {
            for (Map.Entry<String, FileRedirectServer> named : group.entrySet()) {
                String host = named.getValue().getHostLabel();
                if (host.isEmpty()) {
                    LOG.error("Host is missing for {}, can't connect", named.getKey());
                    continue;
                }
                sources.add(new Source(withHost(xtHubUrl, host), settings.getSkipCertVerifyValue(),
                        Collections.<SimpleImmutableEntry<String, String>>emptyList()));
            }
        }
        return sources;
    }

    private static URI withHost(String url, String host) throws URISyntaxException {
        String resolved = url;
        for (String placeholder : HOST_PLACEHOLDERS) {
            resolved = resolved.replace(placeholder, host);
        }
        URI uri = new URI(resolved);
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new URISyntaxException(resolved, "Not an absolute URL");
        }
        return uri;
    }

    private static final class Source {
        final URI uri;
        final boolean skipCertVerify;
        final List<SimpleImmutableEntry<String, String>> headers;

        Source(URI uri, boolean skipCertVerify, List<SimpleImmutableEntry<String, String>> headers) {
            this.uri = uri;
            this.skipCertVerify = skipCertVerify;
            this.headers = headers;
        }
    }

    /**
     * Tries the sources in turn; the listeners see one download: a source's error is reported only
     * when it was the last one.
     */
    private final class HubDownloader implements Downloader {
        private final List<Source> sources;
        private final List<DownloadListener> listeners = new ArrayList<>();
        private volatile FileDownloader current;
        private volatile boolean cancelled;

        HubDownloader(List<Source> sources) {
            this.sources = sources;
        }

        @Override
        public void download(File localFile, int timeoutMs) throws SharedDeviceException {
            if (sources.isEmpty()) {
                notify(DownloadEvent.DOWNLOAD_ERROR);
                throw new ProcessingException("No file redirect server to download from");
            }
            for (int i = 0; i < sources.size(); i++) {
                Source source = sources.get(i);
                final boolean last = i == sources.size() - 1;
                FileDownloader downloader = resourceManagerProcessor.createDownloader(source.uri, source.skipCertVerify, source.headers);
                downloader.addListener((event, parameters) -> {
                    if (event != DownloadEvent.DOWNLOAD_ERROR || last) {
                        notify(event, parameters);
                    }
                });
                synchronized (this) {
                    if (cancelled) {
                        notify(DownloadEvent.DOWNLOAD_CANCELED);
                        return;
                    }
                    current = downloader;
                }
                try {
                    LOG.debug("downloading from {}", source.uri.getHost());
                    downloader.download(localFile, timeoutMs);
                    return;
                } catch (SharedDeviceException e) {
                    if (last || cancelled) {
                        throw e;
                    }
                    LOG.warn("download from {} failed, trying the next server", source.uri.getHost(), e);
                }
            }
        }

        private void notify(DownloadEvent event, Object... parameters) {
            for (DownloadListener listener : listeners) {
                listener.onEvent(event, parameters);
            }
        }

        @Override
        public void addListener(DownloadListener listener) {
            listeners.add(listener);
        }

        @Override
        public long getTotalSize() {
            FileDownloader downloader = current;
            return downloader == null ? -1L : downloader.getTotalSize();
        }

        @Override
        public synchronized void cancel() {
            cancelled = true;
            FileDownloader downloader = current;
            if (downloader != null) {
                downloader.cancel();
            }
        }
    }
}
