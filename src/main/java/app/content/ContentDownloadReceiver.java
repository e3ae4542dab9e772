/*
 * Listens on the message bus for block-transfer and download-interruption events, and updates
 * stored content items and the download queue to match. For an "apply" event it turns block
 * counters into byte counts and writes them onto the matching download job. When the event's state
 * is 1, it also marks the file downloaded, saves it, completes the job and logs the event. Each
 * applied event for a known file ends with a progress message. An "end" event only posts an
 * unread-count change, and an interruption re-requests every queued download that still maps to a
 * stored item.
 */
package app.content;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryHelper;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import strings.StringKey;
import strings.StringRetriever;

/**
 * Processes content file download events.
 */
@Subscriber
public class ContentDownloadReceiver {

    static final int VERSION = 1;

    private final ContentManager contentRepository;
    private final ContentDownloadManager downloadQueue;
    private final ContentLibraryHelper libraryHelper;
    private final MessageBus eventBroadcaster;
    private final StringRetriever eventLogger;

    @Inject
    public ContentDownloadReceiver(ContentManager contentRepository,
                                   ContentDownloadManager downloadQueue,
                                   ContentLibraryHelper libraryHelper,
                                   MessageBus messageBus,
                                   StringRetriever stringRetriever) {

        this.contentRepository = contentRepository;
        this.downloadQueue = downloadQueue;
        this.libraryHelper = libraryHelper;
        this.eventBroadcaster = messageBus;
        this.eventLogger = stringRetriever;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.block_transfered"))
    public void onBlockTransfered(Message2 message) {
        MessageBundle extra = message.getExtraData();
        String action = message.getAction();

        if("apply".equals(action)) {
            // Checked only for "apply", because "end" and other actions never read the extra data.
            Preconditions.checkNotNull(extra, "Extra data in the Apply action can not be null.");

            int fileId = extra.getInt("fileId");
            int fileVersion = extra.getInt("fileVersion");

            // The event is skipped only when both values are zero, so fileId 5 with version 0
            // still proceeds.
            if (fileId != 0
                    || fileVersion != 0) {
                applyBlockProgress(extra, fileId, fileVersion);
            }
        } else if ("end".equals(action)) {
            eventBroadcaster.postMessage("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.file_download_interrupted"))
    public void onDownloadInterrupted() {
        // Sized to the queue, but jobs whose content id no longer resolves are dropped, so the
        // list can be shorter.
        List<ContentItem> contentItems = new ArrayList<ContentItem>(downloadQueue.getDownloads().size());
        for (DownloadJob job: downloadQueue.getDownloads()) {
            ContentItem contentItem = contentRepository.findById(job.getContentId());
            if (contentItem != null) {
                contentItems.add(contentItem);
            }
        }

        // Clearing comes after the loop because the queued jobs are the only source of the content
        // ids collected above.
        downloadQueue.clearDownloads();
        libraryHelper.initiateMultipleDownload(contentItems, false);
    }


    private void applyBlockProgress(MessageBundle extra, int fileId, int fileVersion) {
        ContentItem file = contentRepository.findByFileVersion(fileId, fileVersion);
        if (file == null) {
            // Returning here also skips the progress message, so unknown file versions produce no
            // notification.
            return;
        }

        // The int block size is widened to long so the products below are computed in long
        // arithmetic.
        long blockSize = extra.getInt("block_size");
        long currentBlock = extra.getLong("current_block");
        long payload = extra.getLong("payload");

        // For example, current_block 3, block_size 1024 and payload 200 give 3 * 1024 + 200 = 3272
        // bytes.
        long bytesReceived = (currentBlock * blockSize) + payload;

        DownloadJob download = downloadQueue.findDownload(fileId, fileVersion).orNull();

        if (download != null) {
            download.setDownloadedSize(bytesReceived);
            // The total is a whole-block estimate, for example 4 blocks * 1024 = 4096 bytes.
            download.setTotalSize(blockSize * extra.getLong("total_blocks"));
        }

        // Only state 1 has a case; any other state just keeps the counters set above and falls
        // through to the progress message.
        switch (extra.getInt("state")) {
            case 1:
                if (download != null) {
                    download.setState(DownloadState.DOWNLOADED);
                    // On completion the whole-block estimate is replaced by the byte count
                    // actually received.
                    download.setTotalSize(bytesReceived);
                }

                file.setSize(bytesReceived);
                file.setDownloaded(true);
                file.setDownloadDate(new Date());
                contentRepository.updateDownloadStatus(file);

                downloadQueue.completeDownload(file);

                eventBroadcaster.sendMessage("net.quaritor.mobicontrol.CONTENT_UPDATE_INFO");
                libraryHelper.logEvent(eventLogger.getString(StringKey.EVENTLOG_CONTENT_LIBRARY_DOWNLOADED_FILE),
                        file.getFileName(), fileVersion);

                // An extra event is logged once the number of downloaded files equals the number
                // of cached files.
                if (contentRepository.countCachedFiles() == contentRepository.countDownloaded()) {
                    libraryHelper.logEvent(eventLogger.getString(StringKey.EVENTLOG_CONTENT_LIBRARY_DOWNLOADED_ALL_FILES));
                }

                break;
        }

        // Notify listeners about the download progress of this file
        MessageBundle msgBundle = new MessageBundle();
        msgBundle.putInt("fileId", fileId);
        msgBundle.putInt("fileVersion", fileVersion);
        eventBroadcaster.dispatchMessage(Message2.create("net.quaritor.mobicontrol.file_download_progressed", msgBundle));
    }
}
