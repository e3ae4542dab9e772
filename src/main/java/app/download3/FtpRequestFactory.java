/*
 * Injected factory that gives each new FtpDownloadRequest its connection factory and path
 * provider; the request parses and consumes the supplied input parts while it is being
 * constructed, so callers should pass a queue they no longer need.
 */
package app.download3;

import com.google.inject.Inject;

import java.util.Queue;

import app.download2.ResourceManagerProcessor;
import app.storage2.PathProvider;

public class FtpRequestFactory implements app.download3.DownloadRequestFactory {

    private final app.download2.ResourceManagerProcessor connectionFactory;
    private final app.storage2.PathProvider fileUtils;

    @Inject
    public FtpRequestFactory(ResourceManagerProcessor connectionFactory, PathProvider fileUtils) {
        this.connectionFactory = connectionFactory;
        this.fileUtils = fileUtils;
    }

    @Override
    public DownloadRequest createRequest(Queue<String> inputParts) {
        return new app.download3.FtpDownloadRequest(connectionFactory, fileUtils, inputParts);
    }
}
