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

/**
 * Downloads resources that the deployment server publishes (the shared device logo, ...) to a
 * local file.
 */
public class ResourceManagerProcessor {

    @Inject
    public ResourceManagerProcessor() {
    }

    /**
     * A downloader of the resource at the URL; a malformed URL is refused here.
     */
    public UrlDownloader createDownloader(String url) throws URISyntaxException {
        URI uri = new URI(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new URISyntaxException(url, "Not an absolute URL");
        }
        return new UrlDownloader(uri);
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
