/*
 * Unpacks a binary message whose payload is a sequence of size-prefixed inner comm messages,
 * decodes each one and passes file info requests to the file info helper. Each handled message is
 * re-serialized and appended to one response buffer; it is flagged as a response unless it is a
 * notification. After the loop, the outer message's payload is replaced with those responses. The
 * outer message is then marked as a response and sent back through sendResponse.
 */
package comm.messages;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.serial.SerialBuffer;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.handlers.FileInfoHandlerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tunnel.WireMessageDecoder;

/**
 * Handles file info messages encapsulated in a binary message.
 */
public final class EncapsulatedMessageHandler extends BaseDataHandler
{
    public static final Companion COMPANION = new Companion(null);
    private static final Logger LOGGER = LoggerFactory.getLogger(EncapsulatedMessageHandler.class);

    private final WireMessageDecoder wireMessageDecoder;
    private final FileInfoHandlerHelper fileInfoHelper;

    @Inject
    public EncapsulatedMessageHandler(WireMessageDecoder wireMessageDecoder,
                                      FileInfoHandlerHelper fileInfoHandlerHelper,
                                      CommMessageSender sender) {
        super(sender);
        Intrinsics.checkNotNullParameter(wireMessageDecoder, "wireMessageDecoder");
        Intrinsics.checkNotNullParameter(fileInfoHandlerHelper, "fileInfoHandlerHelper");
        Intrinsics.checkNotNullParameter(sender, "commMessageSender");

        this.wireMessageDecoder = wireMessageDecoder;
        this.fileInfoHelper = fileInfoHandlerHelper;
    }

    @Override
    public void handle(BinaryMessage binaryMessage) throws IOException {
        Intrinsics.checkNotNullParameter(binaryMessage, "binaryMessage");
        LOGGER.debug("Processing outer message: {}", binaryMessage);

        // Buffer for all the inner message responses
        SerialBuffer responseBuffer = new SerialBuffer();
        // Runs until the outer payload is consumed. Each inner message begins with a 4-byte size
        // that counts the size field itself.
        while (binaryMessage.getBuffer().remaining() > 0) {
            int msgSize = binaryMessage.getBuffer().readInt();
            // Steps back over the size field so the copied bytes include it, because the decoder
            // parses each message starting from its size.
            binaryMessage.getBuffer().setPosition(binaryMessage.getBuffer().getCursor() - 4);//rollback to read msg from size
            // A size below 4 cannot hold its own prefix, and a larger size would read past the
            // payload. Example: with 10 bytes left, a size of 12 throws, which aborts the whole
            // outer message with no reply.
            if (msgSize < 4 || msgSize > binaryMessage.getBuffer().remaining()) {
                throw new IOException("Invalid inner message size: " + msgSize);
            }
            byte[] msgBytes = new byte[msgSize];
            binaryMessage.getBuffer().readFully(msgBytes);

            CommMsg innerMsg = wireMessageDecoder.parse(new SerialBuffer(true, msgBytes, 0, msgSize),
                    SignatureVerifier.DEFAULT);

            // Inner messages that are not file info messages, and inner messages already flagged
            // as responses, are skipped and add nothing to the reply.
            if (!(innerMsg instanceof FileInfoMsg)) {
                LOGGER.error("Skipping unexpected inner message: {}", innerMsg);
                continue;
            }
            LOGGER.debug("Processing inner message: {}", innerMsg);

            if (innerMsg.isResponse()) {
                LOGGER.debug("Skipping response message");
                continue;
            }

            fileInfoHelper.handle((FileInfoMsg) innerMsg);

            // Notifications should be sent without 'response' flag
            if (!innerMsg.isNotification()) {
                innerMsg.setResponseFlag();
            }

            SerialBuffer innerMsgResponseBytes = new SerialBuffer();
            // Serialize the inner message directly into a buffer
            innerMsg.store(innerMsgResponseBytes);
            responseBuffer.appendBuffer(innerMsgResponseBytes);
        }

        // Drops the consumed request payload so that only the gathered inner responses are sent.
        binaryMessage.getDestination();
        binaryMessage.getBuffer().appendBuffer(responseBuffer);
        binaryMessage.setResponseFlag();
        sendResponse(binaryMessage);
        LOGGER.debug("Sent response message: {}", binaryMessage);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
