/*
 * Announces a completed download by posting a Message2 on the file-download-complete topic. The
 * message's bundle maps FILE_PATH_KEY to the file's canonical path.
 */
package app.messagebus;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts a {@link Message2} carrying the canonical path of a downloaded {@link File}
 * to the {@link MessageBus}.
 */
public final class FileDownloadNotifier {
    /**
     * Receivers read the canonical path from the message bundle under this key.
     */
    public static final String FILE_PATH_KEY = "filePath";
    private static final Logger log;

    static {
        log = LoggerFactory.getLogger(FileDownloadNotifier.class);
    }

    private final MessageBus messageBus;

    @Inject
    public FileDownloadNotifier(MessageBus messageBus)
    {
        this.messageBus = messageBus;
    }

    public final void notifyFileDownloaded(File file)
    {
        log.debug("Sending FILE_DOWNLOAD_COMPLETE message: {}", file);

        try
        {
            MessageBundle bundle = new MessageBundle();
            // Canonicalising can throw IOException. In that case the catch logs the error, no
            // message is posted at all, and the caller gets no error back.
            String path = file.getCanonicalPath();
            bundle.putString(FILE_PATH_KEY, path);

            this.messageBus.post(new Message2(
                    "net.quaritor.mobicontrol.FILE_DOWNLOAD_COMPLETE",
                    null,
                    bundle
            ));
        }
        catch (IOException e)
        {
            log.error("Error getting file path: {}, {}", file, e.getMessage());
        }
    }
}
