/*
 * Pairs a serialized message buffer with the numeric index under which SentMessageStore keeps it.
 * The value is immutable: equals and hashCode use both fields, and copy builds a new instance
 * instead of changing this one.
 */
package comm.messages;

import app.serial.SerialBuffer;
import kotlin.jvm.internal.Intrinsics;

public final class SentCommMessage
{
    private final SerialBuffer sotiDataBuffer;
    private final int index;

    public SentCommMessage ( SerialBuffer sotiDataBuffer, int index )
    {
        this.sotiDataBuffer = sotiDataBuffer;
        this.index = index;
    }

    /**
     * Mask bit 1 takes the buffer and bit 2 takes the index from message instead of the arguments;
     * mask 3 yields a plain copy of message, while mask 0 uses both given arguments. marker is not
     * used.
     */
    public static SentCommMessage copy$default(SentCommMessage message, SerialBuffer sotiDataBuffer, int index, int mask, Object marker) {
        if ((mask & 1) != 0) {
            sotiDataBuffer = message.sotiDataBuffer;
        }

        if ((mask & 2) != 0) {
            index = message.index;
        }

        return message.copy(sotiDataBuffer, index);
    }

    public final SerialBuffer component1 ()
    {
        return this.sotiDataBuffer;
    }

    public final int component2 ()
    {
        return this.index;
    }

    public final SentCommMessage copy(SerialBuffer sotiDataBuffer, int index) {
        return new SentCommMessage(sotiDataBuffer, index);
    }

    public final int getMessageIndex() {
        return this.index;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SentCommMessage) {
                SentCommMessage message = (SentCommMessage)other;
                // Intrinsics.areEqual compares the buffers with equals and treats two nulls as
                // equal; the indexes must also match.
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.sotiDataBuffer, message.sotiDataBuffer) && this.index == message.index) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final SerialBuffer getBuffer() {
        return this.sotiDataBuffer;
    }

    public int hashCode() {
        return this.sotiDataBuffer.hashCode() * 31 + Integer.hashCode(this.index);
    }

    public String toString() {
        return "SentCommMessage(sotiDataBuffer=" + this.sotiDataBuffer + ", index=" + this.index + ')';
    }
}
