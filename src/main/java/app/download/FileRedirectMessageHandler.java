/*
 * Runs file redirect downloads for FileListMsg messages on one background thread. Each message
 * becomes FileRedirectSettings plus a copied queue of its items. Any earlier run is cancelled
 * before the new one is submitted. The agentWipe subscription cancels the same way without
 * starting a new run. The executor and the current future are mutable state shared by these paths;
 * the executor is created lazily on the first message.
 */
package app.download;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.shareddevice.errors.SharedDeviceException;

import comm.messages.FileListMsg;

import net.quaritor.comm.handlers.MessageHandlerBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class FileRedirectMessageHandler extends MessageHandlerBase<FileListMsg> {
    private static final Logger logger = LoggerFactory.getLogger(FileRedirectMessageHandler.class);
    private final FileRedirectDownloader redirectProcessor;
    /**
     * Created on the first handle call through createExecutor and reused for every later message.
     */
    private ExecutorService executorService;
    /**
     * Future of the most recently submitted run; null until the first message arrives.
     */
    private Future future;

    @Inject
    public FileRedirectMessageHandler(final FileRedirectDownloader redirectProcessor, final MessageBus messageBus) {
        super(messageBus);
        this.redirectProcessor = redirectProcessor;
    }

    private void processRedirect(final FileRedirectSettings fileRedirectSettings, final Queue<FileTransferSpec> files) {
        try {
            redirectProcessor.downloadWithRetries(fileRedirectSettings, files, true);
        } catch (SharedDeviceException e) {
            logger.error("File redirect processing failed", e);
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void cancelAndReset() {
        // future is still null before the first message, so a wipe that arrives earlier only
        // cancels the downloader.
        if (future != null) {
            // Passing true interrupts the worker thread if the run is already executing.
            future.cancel(true);
        }

        redirectProcessor.cancel();
    }

    @Override
    public void handle(FileListMsg msg) {
        final FileRedirectSettings fileRedirectSettings = FileRedirectSettings.fromKeyValueStore(msg.getSettings());
        // create a copy so we can process the files in background
        final Queue<FileTransferSpec> files = new LinkedList<>(msg.getItems());

        if (executorService == null) {
            executorService = createExecutor();
        }

        // Cancelling before submit interrupts the old task and cancels the downloader before the
        // new task is queued on the single thread.
        cancelAndReset();
        future = executorService.submit(() -> processRedirect(fileRedirectSettings, files));
    }

    /**
     * Package-private and overridable, so a subclass can supply a different executor.
     */
    ExecutorService createExecutor() {
        ExecutorService executorService;
        executorService = Executors.newSingleThreadExecutor();
        return executorService;
    }
}
