package comm.messages;

import kotlin.jvm.internal.Intrinsics;

import app.serial.SerialBuffer;

import java.io.IOException;

import net.quaritor.comm.CommMsg;
import net.quaritor.comm.CommMuxMsg;

/**
 * Allows to handle raw buffer data.
 *
 * <p>Implementers should implement {@link #shouldHandleAsRawBuffer(SerialBuffer)} to indicate that buffer should be handled as raw
 * data and {@link #handle(SerialBuffer)} to handle buffer data
 */
public interface RawBufferHandler
{
    /**
     * Indicates if the buffer should be handled as a raw data.
     *
     * <p>This method is used by server message processing to find out which handler should be used
     * for the provided buffer data
     *
     * @param buffer buffer to check
     * @return {@code true} if provided data should be handled by {@code this} raw buffer handler
     */
    default boolean shouldHandleAsRawBuffer(SerialBuffer buffer)
    {
        // A null buffer throws. Otherwise the default never claims the buffer, so implementers
        // must override to opt in.
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        return false;
    }

    /**
     * Handle the provided raw buffer
     *
     * @param buffer buffer to handle
     */
    void handle(SerialBuffer buffer);

    /**
     * The reply sent back for a comm mux message (type 251) that no subscriber took in time: it
     * carries the request's destination and id with status 0.
     */
    default CommMsg createErrorResponse(SerialBuffer buffer) throws IOException, SignatureVerificationException
    {
        final CommMuxMsg request = new CommMuxMsg(251);
        request.deserialize(new SerialBuffer(buffer.getData(), 0, buffer.getLimit()), SignatureVerifier.DEFAULT);
        final CommMuxMsg reply = new CommMuxMsg(251);
        reply.getHeader().setVersion(2);
        reply.getHeader().setFlags(reply.getHeader().getFlags() | 0x80);
        reply.getHeader().setSessionId(request.getHeader().getSessionId());
        reply.setStatus(0);
        reply.setDestination(request.getDestination());
        return reply;
    }
}
