package comm.messages;

import kotlin.jvm.internal.Intrinsics;

import app.serial.SerialBuffer;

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
}
