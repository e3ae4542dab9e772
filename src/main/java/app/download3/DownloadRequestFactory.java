package app.download3;

import java.util.Queue;

/**
 * Parses the input parts and builds the corresponding DownloadRequest to download the file from the server.
 */
public interface DownloadRequestFactory {
    /**
     * Takes entries from the queue in order. What each position means is up to the implementation.
     */
    DownloadRequest createRequest(Queue<String> inputParts);
}
