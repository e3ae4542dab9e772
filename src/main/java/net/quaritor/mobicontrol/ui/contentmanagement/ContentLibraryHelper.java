/*
 * Handles user actions on content library items: starting downloads, opening downloaded files and
 * deleting them, with toasts for failures. A download request registers a job with the download
 * manager, checks the combined size against free memory, and then sends a ContentInfoMsg listing
 * the items. The manager's jobs, keyed by source id and version, are the shared state that
 * getDownloadState and the pre-download checks read. Opening and deleting also write to the event
 * log.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.ActivityNotFoundException;
import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.content.FileExtensions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.core.UriGeneratorProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.CommMessageSender;
import comm.messages.ContentInfoMsg;

import toast.ToastManager;

import communication.ConnectionController;

import app.agent2.InstanceProvider;

import app.content.DownloadJob;
import app.content.ContentDownloadManager;
import app.content.DownloadState;
import app.content.ContentItem;
import app.content.ContentManager;

import eventlog.EventLogger;

@Singleton
public class ContentLibraryHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentLibraryHelper.class);
    /**
     * A single Unicode ellipsis character appended to the progress toast text.
     */
    private static final char ELLIPSIS = '\u2026';

    private final ToastManager toastManager;
    private final UriGeneratorProvider uriGeneratorProvider;
    private final ContentDownloadManager downloadManager;
    private final CommMessageSender commMessageSender;
    private final InstanceProvider memoryInfoFactory;
    private final ContentManager storage;
    private final ConnectionController communicationManager;
    private final EventLogger journal;
    private final Context context;
    private final MessageBus messageBus;

    @Inject
    public ContentLibraryHelper(CommMessageSender commMessageSender, MessageBus messageBus,
                                ContentManager storage, ToastManager toastManager, ConnectionController communicationManager,
                                UriGeneratorProvider uriGeneratorProvider, Context context, ContentDownloadManager downloadManager, InstanceProvider memoryInfoFactory,
                                EventLogger journal) {
        this.commMessageSender = commMessageSender;
        this.messageBus = messageBus;
        this.storage = storage;
        this.toastManager = toastManager;
        this.communicationManager = communicationManager;
        this.uriGeneratorProvider = uriGeneratorProvider;
        this.context = context;
        this.downloadManager = downloadManager;
        this.memoryInfoFactory = memoryInfoFactory;
        this.journal = journal;
    }

    /**
     * If the item's recorded size is zero, storage creates a local file first so there is
     * something to open. The result is a new File on the item file's absolute path.
     */
    private File createContentItemFile(ContentItem item) {
        if (item.getFileSize() == 0L) {
            storage.createLocalFile(item);
        }
        return new File(item.getFile().getAbsolutePath());
    }

    /**
     * Sums every item's size and requires free memory strictly above the total: items of 300 and
     * 200 bytes with exactly 500 free fail. An empty list totals zero and passes whenever any
     * memory is free.
     */
    private boolean hasEnoughSpace(List<ContentItem> items) {
        long fileSize = 0l;
        for (ContentItem item : items) {
            fileSize += item.getFileSize();
        }
        return memoryInfoFactory.get().getAvailableMemory() > fileSize;
    }

    /**
     * Starts a request only when no job exists for the item's source id and version, or the
     * existing job is still NOT_DOWNLOADED. Any other state returns false without sending
     * anything.
     */
    private boolean initiateDownload(ContentItem item, boolean isTriggered) {
        Optional<DownloadJob> job = downloadManager.getJob(item.getSourceId(), item.getVersion());
        return !job.isPresent() || job.get().getState() == DownloadState.NOT_DOWNLOADED ? initiateMultipleDownload(Collections.singletonList(item), isTriggered) : false;
    }

    /**
     * Only DOWNLOADING and QUEUED count as started. In those states a progress toast is shown and
     * the caller stops.
     */
    private boolean isDownloadAlreadyStarted(ContentItem item) {
        if (getDownloadState(item) != DownloadState.DOWNLOADING && getDownloadState(item) != DownloadState.QUEUED) {
            return false;
        }
        String status = context.getResources().getString(R.string.progress_text) + ELLIPSIS;
        toastManager.showTextToast(status);
        return true;
    }

    private boolean isNotConnected() {
        if (!communicationManager.isConnected()) {
            toastManager.showToast(R.string.cm_error_no_connection);
            return true;
        }
        return false;
    }

    /**
     * Removes the files, then the job, then resets the stored status. The log line receives the
     * name and version as format arguments.
     */
    public void deleteItemFile(ContentItem item) {
        storage.deleteItemFiles(item);
        downloadManager.removeJob(item);
        storage.resetDownloadStatus(item);
        logEvent(context.getString(R.string.str_eventlog_deleted_file), item.getName(), item.getVersion());
    }

    public ContentDownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * An item with no job for its source id and version reports NOT_DOWNLOADED.
     */
    public DownloadState getDownloadState(ContentItem item) {
        Optional<DownloadJob> downloadJob = downloadManager.getJob(item.getSourceId(), item.getVersion());
        return downloadJob.isPresent() ? downloadJob.get().getState() : DownloadState.NOT_DOWNLOADED;
    }

    /**
     * Jobs are registered before the space check. If space runs short, every job just added is
     * removed again and nothing is sent. Returns true once the message is handed to the sender.
     */
    public boolean initiateMultipleDownload(List<ContentItem> items, boolean isTriggered) {
        List<ContentItem> itemsToRequest = new ArrayList<>(items.size());
        for (ContentItem item : items) {
            downloadManager.addJob(item, isTriggered);
            itemsToRequest.add(item.copy());

        }
        if (!hasEnoughSpace(items)) {
            for (ContentItem item : items) {
                downloadManager.removeJob(item);
            }
            return false;
        }
        // A new message instance comes from the injector for each request; it receives the item
        // list and the request flag before sending.
        final ContentInfoMsg infoMsg = InjectorAccess.getInjector().getInstance(ContentInfoMsg.class);
        infoMsg.setContents(itemsToRequest);
        infoMsg.setRequestFlag();
        commMessageSender.sendMessage(infoMsg);
        return true;
    }

    public boolean isItemQueuedForDownloading(ContentItem item) {
        return downloadManager.hasJob(item.getSourceId(), item.getVersion());
    }

    /**
     * The message is a String.format pattern, and the formatted text goes to both the event log
     * and the debug log.
     */
    public void logEvent(String message, Object... additional) {
        message = String.format(message, additional);
        journal.logInfo(message);
        LOGGER.debug(message);
    }

    public void openFile(ContentItem item) {
        try {
            File file = createContentItemFile(item);
            String extension = FileExtensions.getExtension(item.getFileName());
            // The name passed with the intent is the local file's name plus the extension of the
            // item's original file name: local "abc" with "report.pdf" gives "abc.pdf".
            String filename = item.getFile().getName() + "." + extension;
            context.startActivity(uriGeneratorProvider.getIntent(file, filename));
            // Reached only when startActivity did not throw. If no app can handle the file, the
            // item stays unread and no unread-count message is sent.
            storage.setReadStatus(item.getId(), true);
            messageBus.sendEmptyMessage("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
            logEvent(context.getString(R.string.str_eventlog_opened_file), item.getName());

        } catch (ActivityNotFoundException e) {
            toastManager.showToast(R.string.cm_extension_has_no_association);
            LOGGER.error("ActivityNotFoundException. fileName:{}", item.getFile().getName(), e);
        } catch (IOException e) {
            toastManager.showToast(R.string.cm_extension_has_no_association);
            LOGGER.error("IOException", e);
        }
    }

    /**
     * Checks run in order. No connection, or a download already running or queued, each shows its
     * own toast and returns false. A false result from initiateDownload then shows the
     * not-enough-space toast.
     */
    public boolean startDownload(ContentItem item) {
        if (isNotConnected() || isDownloadAlreadyStarted(item)) {
            return false;
        }

        if (!initiateDownload(item, true)) {
            toastManager.showToast(R.string.error_not_enough_space);
            return false;
        }
        return true;
    }
}
