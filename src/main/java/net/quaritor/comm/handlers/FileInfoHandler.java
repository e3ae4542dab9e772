/*
 * Passes file info messages that are not responses to the helper, which fills them in, then sends
 * the result as a plain message for notifications or as a response otherwise.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.IOException;

import app.messagebus.MessageBus;

import comm.messages.CommException;
import comm.messages.FileInfoMsg;

/**
 * Handler for FileInfoMsg.
 * This message allows us to query information about files.
 */
public class FileInfoHandler extends MessageHandlerBase<FileInfoMsg> {

    private final FileInfoHandlerHelper helper;

    @Inject
    public FileInfoHandler(MessageBus messageBus,
                           FileInfoHandlerHelper fileInfoHandlerHelper) {
        super(messageBus);
        this.helper = fileInfoHandlerHelper;
    }

    protected void handleInternal(FileInfoMsg fileInfoMsg) throws CommException {
        try {
            helper.handle(fileInfoMsg);
        } catch (IOException e) {
            throw new CommException(e);
        }
        // Notifications are sent as ordinary messages rather than as a reply.
        if (fileInfoMsg.isNotification()) {
            sendMessage(fileInfoMsg);
        } else {
            sendResponse(fileInfoMsg);
        }
    }

    /* (non-Javadoc)
     * @see net.quaritor.comm.handlers.MessageHandlerBase#handle(net.quaritor.comm.CommMsg)
     */
    @Override
    public void handle(FileInfoMsg fileInfoMsg) throws CommException {
        // Incoming responses are dropped without any processing.
        if (!fileInfoMsg.isResponse()) {
            handleInternal(fileInfoMsg);
        }
    }
}
