/*
 * Turns content-sync start and end messages into bus notifications that carry a file count and a
 * total size. The message is answered when the peer asked for a response. On start, the transfer
 * block size is also set on the message itself.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.util2.Preconditions2;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.CommContentSyncMsg;

public class ContentSyncHandler extends MessageHandlerBase<CommContentSyncMsg> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentSyncHandler.class);
    /**
     * 102400 bytes, written onto each start message.
     */
    private static final int MAX_BLOCK_SIZE = 100 * 1024; // 100 Kb
    public static final String TOTAL_FILES = "TotalFiles";
    public static final String TOTAL_SIZE = "TotalSize";

    @Inject
    public ContentSyncHandler(MessageBus messageBus) {
        super(messageBus);
    }

    /**
     * The status text ("start" or "end") is the second argument of Message2.create, and the counts
     * go in the bundle.
     */
    private void postContentSyncMessage(String status, int totalFiles, long totalSize) {
        final MessageBundle messageBundle = new MessageBundle();
        messageBundle.putInt(TOTAL_FILES, totalFiles);
        messageBundle.putLong(TOTAL_SIZE, totalSize);
        messageBus.send(Message2.create("net.quaritor.mobicontrol.block_transfered", status, messageBundle));
    }

    @Override
    public String toString() {
        return "ContentSyncHandler{}";
    }

    @Override
    public void handle(CommContentSyncMsg msg) {
        LOGGER.debug("Got sync message with status: {}", msg.getStatus());

        final int status = msg.getStatus();

        // STATUS_START starts a sync and carries the file count from getDestination(). STATUS_END
        // ends it and reports zero files and zero size.
        if (status == CommContentSyncMsg.STATUS_START) {
            postContentSyncMessage("start", msg.getDestination(), msg.getTotalSize());
            // This is set after the start notification and before the reply below, which is built
            // from this same message object.
            msg.setBlockSize(MAX_BLOCK_SIZE);
        } else if (status == CommContentSyncMsg.STATUS_END) {
            postContentSyncMessage("end", 0, 0);
        } else {
            // Any status other than start or end is reported through a check whose condition is
            // fixed at false, with the status value in the text.
            Preconditions2.checkArgument(false, String.format(Locale.ENGLISH, "unknown status flag status[%d]", status));
        }


        // A response goes out only for request messages, after either branch has run.
        if (msg.isRequest()) {
            sendResponse(msg);
        }
    }
}
