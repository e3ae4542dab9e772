/*
 * Message of type MSG_TYPE_30 whose body is a count followed by a raw byte buffer. readBody keeps
 * the tail of the body as a buffer and writeBody writes it back unchanged, while toString decodes
 * it as a list of strings for logging.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import app.serial.SerialBuffer;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeltaPackageListMsg extends CommMsg {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeltaPackageListMsg.class);
    /**
     * Number of strings after the first one that toString reads before draining whatever is left.
     */
    private int repeatCount;
    private SerialBuffer buffer;
    private String cachedString;

    @Inject
    public DeltaPackageListMsg() {
        this(MSG_TYPE_30);
    }

    DeltaPackageListMsg(final int msgType) {
        super(msgType);
    }

    /**
     * Appends one string followed by a separator and CRLF; a read failure is logged and swallowed,
     * leaving the builder as it was.
     */
    private static void appendEntry(final StringBuilder stringBuilder, final SerialBuffer src) {
        try {
            stringBuilder.append(src.readString());
            stringBuilder.append("; ");
            stringBuilder.append('\r');
            stringBuilder.append('\n');
        } catch (final IOException e) {
            LOGGER.warn("invalid data", e);
        }
    }

    /**
     * Returns a new SerialBuffer from offset 0 to the stored buffer's limit, so each caller starts
     * reading at the beginning. setBuffer or readBody must have set buffer first.
     */
    public SerialBuffer getDestination() {
        return new SerialBuffer(buffer.getData(), 0, buffer.getLimit());
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setBuffer(final SerialBuffer buffer) {
        this.buffer = buffer;
    }

    public void setRepeatCount(final int repeatCount) {
        this.repeatCount = repeatCount;
    }

    @Override
    protected boolean readBody(final SerialBuffer src) throws IOException {
        setRepeatCount(src.readCount());
        setBuffer(src.copyBuffer());

        return true;
    }

    @Override
    protected boolean writeBody(final SerialBuffer out) throws IOException {
        out.writeCount(getRepeatCount());
        out.writeBufferCopy(getDestination());

        return true;
    }

    @Override
    public String toString() {

        // The text is decoded once and cached, so later changes to the buffer or count are not
        // reflected. Example: with a count of 2 it reads three strings, then keeps reading until
        // no bytes remain.
        if (cachedString == null) {
            final SerialBuffer dst = getDestination();
            final StringBuilder stringBuilder = new StringBuilder();
            appendEntry(stringBuilder, dst);
            for (int i = 1; i <= getRepeatCount(); ++i) {
                appendEntry(stringBuilder, dst);
            }
            while (dst.remaining() > 0) {
                appendEntry(stringBuilder, dst);
            }

            cachedString = stringBuilder.toString();
        }

        return "[pack]CommDeltaPackageListMsg {" + cachedString + "}";
    }
}
