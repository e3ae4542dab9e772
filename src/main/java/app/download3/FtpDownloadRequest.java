/*
 * Builds FTP download requests from a queue read in order as base URL, file name, user, password
 * and destination path. User and password default to empty and the destination to the sdcard
 * placeholder. The constructor polls these parts, so the queue given to it is consumed. The
 * credentials are URL-encoded and placed right after the scheme to form url.
 */
package app.download3;

import com.google.common.base.Optional;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.download2.ResourceManagerProcessor;
import app.storage2.PathProvider;

class FtpDownloadRequest extends AbstractDownloadRequest {

    private static final Logger LOG = LoggerFactory.getLogger(app.download3.FtpDownloadRequest.class);
    private final Queue<String> parts;
    private static final String ENCODING = "UTF-8";
    private static final int FTP_PORT = 21;

	FtpDownloadRequest(ResourceManagerProcessor connectionFactory, PathProvider fileUtils, Queue<String> inputParts) {
        super(connectionFactory, fileUtils);
        this.parts = inputParts;
        parseParts();
    }

    /**
     * URLEncoder uses form encoding, where spaces become '+', so those are turned into %20; for
     * example "a b" becomes "a%20b".
     */
    private static String urlEncode(String string) {
        try {
            return URLEncoder.encode(string, ENCODING).replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            LOG.error("Unsupported encoding", e);
            return string;
        }
    }

    private void parseParts() {
        String baseUrl = parts.poll();
        String fileName = parts.poll();
        String user = com.google.common.base.Optional.fromNullable(parts.poll()).or("");
        String password = com.google.common.base.Optional.fromNullable(parts.poll()).or("");
        String destinationPath = Optional.fromNullable(parts.poll()).or(SDCARD_PLACEHOLDER);

        prepareDestination(fileName, destinationPath);
        String urlPath = buildUrl(baseUrl, fileName);
        String protocol = urlPath.substring(0, urlPath.indexOf("://") + 3);
        String location = urlPath.substring(protocol.length());
        location = String.format("%s%s:%s@%s", protocol, urlEncode(user), urlEncode(password), location);
        url = location;
    }

    @Override
    int getDefaultPort() {
        return FTP_PORT;
    }
}
