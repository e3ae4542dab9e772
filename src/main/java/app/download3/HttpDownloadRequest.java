/*
 * Builds HTTP download requests from a queue read in order as base URL, file name and an optional
 * destination path that defaults to the sdcard placeholder. The constructor consumes these parts
 * and fixes url and destination. Port 80 is used for the server address when the URL has none.
 */
package app.download3;

import com.google.common.base.Optional;

import java.util.Queue;

import app.download2.ResourceManagerProcessor;
import app.storage2.PathProvider;

class HttpDownloadRequest extends AbstractDownloadRequest {
    private final Queue<String> parts;
    private static final int HTTP_PORT = 80;

	HttpDownloadRequest(ResourceManagerProcessor connectionFactory, PathProvider fileUtils, Queue<String> inputParts) {
        super(connectionFactory, fileUtils);
        this.parts = inputParts;
        parseParts();
    }

    private void parseParts() {
        String baseUrl = parts.poll();
        String fileName = parts.poll();
        String destinationPath = Optional.fromNullable(parts.poll()).or(SDCARD_PLACEHOLDER);
        prepareDestination(fileName, destinationPath);
        url = buildUrl(baseUrl, fileName);
    }

    @Override
    int getDefaultPort() {
        return HTTP_PORT;
    }
}
