package agent.messaging;

import com.google.inject.Inject;

import app.serial.SerialBuffer;

import comm.messages.SignatureVerifier;

import java.io.IOException;
import java.util.Map;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tunnel.WireMessageParser;

/**
 * Parses raw messages and dispatches file transfer messages to their registered message handlers.
 */
public class MessageDispatcher implements MessageHandler {

    private static final Logger logger = LoggerFactory.getLogger(MessageDispatcher.class);

    private final CommClient.Full agentConnection;
    private final Map<Integer, comm.messages.MessageHandler<? extends CommMsg>> handlers;
    private final WireMessageParser messageSerializer;

    /**
     * Constructs a new instance.
     *
     * @param agentConnection the connection passed to the message handlers
     * @param handlerMap a map from message types to message handlers
     * @param messageSerializer the parser that turns raw bytes into messages
     */
    @Inject
    @SuppressWarnings("unchecked")
    public MessageDispatcher(
            CommClient.Full agentConnection,
            Map<Integer, comm.messages.MessageHandler<?>> handlerMap,
            WireMessageParser messageSerializer) {
        this.agentConnection = agentConnection;
        // The raw cast lets dispatch pass any CommMsg to a handler, so each handler must accept
        // the message class registered under its type, or dispatch throws ClassCastException.
        handlers = (Map) handlerMap;
        this.messageSerializer = messageSerializer;
    }

    private CommMsg parseMessage(byte[] rawMessage) throws IOException {
        SerialBuffer buffer = new SerialBuffer(rawMessage);
        buffer.rewind();
        return messageSerializer.parse(buffer, SignatureVerifier.DEFAULT);
    }

    private void dispatch(CommMsg msg) {
        // A missing handler is only logged, so the caller still gets true.
        comm.messages.MessageHandler handler = handlers.get(msg.getMsgType());
        if (handler == null) {
            logger.error("Cannot find message handler for {}", msg);
        } else {
            handler.handle(msg, agentConnection);
        }
    }

    // Message types of the file info, block, delta and redirect family
    private static boolean isAllowedMessageType(final int messageType) {
        // Only these six message types reach dispatch; every other parsed type is logged and
        // dropped.
        return  messageType == 25 ||
                messageType == 30 ||
                messageType == 24 ||
                messageType == 31 ||
                messageType == 140 ||
                messageType == 33;
    }
    /**
     * Parses the supplied bytes as a message and dispatches the result to the appropriate message handler.
     *
     * @param message the raw message bytes
     * @return true if the message was parsed; false if the message could not be parsed
     */
    @Override
    public boolean handleMessage(final byte[] message) {
        try {
            CommMsg msg = parseMessage(message);
            final int msgType = msg.getMsgType();
            // The type filter runs before handler lookup, so a handler mapped to any other type is
            // never reached from here.
            if (isAllowedMessageType(msgType)) {
                logger.debug("Processing file [info/block/delta/redirect] {} msg", msgType);
                dispatch(msg);
            } else {
                logger.info("Can only process [info/block/delta/redirect] msg. Cannot process: {}", msgType);
            }

            // True means the bytes parsed, even when the type was filtered out or had no handler.
            // Only an IOException from parsing yields false.
            return true;
        } catch (IOException e) {
            logger.error("Failed to process message", e);
            return false;
        }
    }
}
