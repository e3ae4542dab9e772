package net.quaritor.comm;

import app.serial.SerialBuffer;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Reads only the message header from the buffer; writing a body is not supported.
 */
public final class CommMuxPassthroughMsg extends CommMsg {
    @Inject
    public CommMuxPassthroughMsg() {
        super(0);
    }

    /**
     * Parses the body as a header and returns that parse result.
     */
    @Override
    public boolean readBody(SerialBuffer buffer) throws IOException {
        return this.getHeader().readFrom(buffer);
    }

    /**
     * Always fails, so this message is receive-only.
     */
    @Override
    protected boolean writeBody(SerialBuffer buffer) {
        return false;
    }
}
