package app.download;

import com.google.inject.Inject;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;

import app.download2.Downloader;
import app.download2.ResourceManagerProcessor;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.shareddevice.errors.SharedDeviceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "httpget URL FILE": downloads the HTTP(S) resource at the URL into the local file; a file that is
 * a directory receives the resource under the URL's last path segment.
 */
public class HttpGetCommand implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(HttpGetCommand.class);
    private static final int TIMEOUT_MS = 60 * 1000;

    private final ResourceManagerProcessor downloads;

    @Inject
    public HttpGetCommand(final ResourceManagerProcessor downloads) {
        this.downloads = downloads;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        if (arguments.length < 2) {
            LOG.error("httpget needs a URL and a local file");
            return ScriptResult.FAILED;
        }
        try {
            final Downloader downloader = downloads.createDownloader(arguments[0], null, new ArrayList<SimpleImmutableEntry<String, String>>(), false);
            downloader.download(resolve(arguments[0], arguments[1]), TIMEOUT_MS);
            return ScriptResult.OK;
        } catch (final URISyntaxException | SharedDeviceException e) {
            LOG.error("httpget {} to {} failed", arguments[0], arguments[1], e);
            return ScriptResult.FAILED;
        }
    }

    private static File resolve(final String url, final String localPath) {
        final File target = new File(localPath);
        if (!target.isDirectory()) {
            return target;
        }
        final String path = URI.create(url).getPath();
        final String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        return new File(target, name.isEmpty() ? "index" : name);
    }
}
