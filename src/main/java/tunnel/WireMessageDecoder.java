/*
 * Turns a received SerialBuffer into a typed CommMsg. It first reads the passthrough header to
 * learn the message type, then gets a message object from the injected provider map keyed by that
 * type. Finally it rewinds the buffer and lets the message deserialize itself with the given
 * signature verifier. Each failed step ends in an IOException, and SignatureVerificationException
 * passes through to the caller.
 */
package tunnel;

import app.serial.SerialBuffer;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.CommMuxPassthroughMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.SignatureVerificationException;
import comm.messages.SignatureVerifier;

public final class WireMessageDecoder implements WireMessageParser {

    private final Map<Integer, Provider<CommMsg>> providers;

    @Inject
    public WireMessageDecoder(Map<Integer, Provider<CommMsg>> commMessages) {
        this.providers = commMessages;
    }

    private CommMsg decodeMessage(SerialBuffer source, SignatureVerifier verifier) throws IOException, SignatureVerificationException {
        CommMuxPassthroughMsg message = new CommMuxPassthroughMsg();

        if (!message.readBody(source)) {
            throw new IOException("[MCWireMessageDecoder][getMessageFromStream] Invalid message signature.");
        }

        CommMsg msg = null;

        {
            // An unknown type, say 42 with no entry in the map, fails with "Failed to parse
            // message: [42]".
            Provider<CommMsg> pp = providers.get(message.getMsgType());

            if (pp == null) {
                throw new IOException(String.format("Failed to parse message: [%d]", message.getMsgType()));
            }

            msg = pp.get();
        }

        if (msg == null) {
            String error = String.format(
                    "[MCWireMessageDecoder][getMessageFromStream] message is null. MessageType is [%d]",
                    message.getMsgType()
            );

            throw new IOException(error);
        }

        // Reading the header moved the read position; rewinding lets the concrete message parse
        // the buffer from its start.
        source.rewind();

        // A false return is reported as an IOException that includes the message's string form.
        if (!msg.deserialize(source, verifier)) {
            throw new IOException(String.format("[MCWireMessageDecoder][getMessageFromStream] Cannot load message [%s]", msg));
        }

        msg.setMessageStatus(msg.getSessionId());
        logger.debug("<== (receive): {}", msg);

        return msg;
    }

    @Override
    public CommMsg parse(final SerialBuffer data, final SignatureVerifier signatureVerifier)
            throws IOException, SignatureVerificationException {
        return decodeMessage(data, signatureVerifier);
    }

    private static final Logger logger = LoggerFactory.getLogger(WireMessageDecoder.class);
}
