/*
 * Handles incoming FileListMsg messages by serializing each one into a fresh SerialBuffer. When
 * the message reports that it stored itself, the buffer's bytes go to CopeService for package
 * installation. Serialization failures are logged and rethrown as CommException, so the caller
 * sees them.
 */
package app.download;

import com.google.inject.Inject;

import java.io.IOException;

import afw.cope.CopeService;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.serial.SerialBuffer;

import comm.messages.CommException;
import comm.messages.FileListMsg;

import net.quaritor.comm.handlers.MessageHandlerBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler which stores a {@link FileListMsg} into a buffer and passes its data to {@link CopeService}.
 */
@Subscriber
public class FileContentMessageHandler extends MessageHandlerBase<FileListMsg> {
    private static final Logger logger = LoggerFactory.getLogger(FileContentMessageHandler.class);

    private final CopeService service;

    @Inject
    FileContentMessageHandler(CopeService service, MessageBus messageBus) {
        super(messageBus);
        this.service = service;
    }

    @Override
    public void handle(FileListMsg msg) throws CommException {
        final SerialBuffer buffer = new SerialBuffer();
        try {
            // When store returns false, installPackage is skipped and handle returns normally
            // without logging anything.
            if (msg.store(buffer)) {
                service.installPackage(buffer.getData());
            }
        } catch (IOException e) {
            logger.error("Failed to load message into buffer!", e);
            throw new CommException(e);
        }
    }
}
