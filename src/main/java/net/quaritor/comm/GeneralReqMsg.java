/*
 * Message of type GENERAL_REQ_MSG_TYPE whose body is an AttestationRequestType written as an
 * integer count, followed by the remaining bytes as a raw buffer. copyWith builds a response of
 * the same kind around new data, and store logs the final frame size after the base class has
 * framed it.
 */
package net.quaritor.comm;

import java.io.IOException;

import javax.inject.Inject;

import app.serial.SerialBuffer;
import comm.messages.AttestationRequestType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralReqMsg extends CommMsg {
    private static final Logger LOGGER = LoggerFactory.getLogger(GeneralReqMsg.class);
    private AttestationRequestType requestType;
    private SerialBuffer dataBuffer;

    @Inject
    public GeneralReqMsg() {
        super(GENERAL_REQ_MSG_TYPE);
    }

    protected GeneralReqMsg(final MsgHeader header) {
        super(header);
    }

    private void setDataBuffer(final SerialBuffer buffer) {
        dataBuffer = buffer;
    }

    /**
     * Builds a response that reuses a copy of this header, keeps the request type and carries the
     * given data; the original message is left unchanged.
     */
    public GeneralReqMsg copyWith(final SerialBuffer dataBuffer) {
        final GeneralReqMsg copy = new GeneralReqMsg(getHeader().copy());
        copy.setSessionId(getSequenceId());
        copy.setRequestType(requestType);
        copy.setResponseFlag();
        copy.setDataBuffer(dataBuffer);
        return copy;
    }

    public SerialBuffer getDataBuffer() {
        return dataBuffer;
    }

    public AttestationRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(final AttestationRequestType requestType) {
        this.requestType = requestType;
    }

    @Override
    protected boolean readBody(final SerialBuffer src) throws IOException {
        requestType = AttestationRequestType.fromInteger(src.readCount());
        // Everything after the request type becomes dataBuffer.
        dataBuffer = src.copyBuffer();
        return true;
    }

    @Override
    protected boolean writeBody(final SerialBuffer out) throws IOException {
        // Requires requestType and dataBuffer to be set before the base class calls this during
        // store.
        out.writeCount(requestType.asInteger());
        out.writeBufferCopy(dataBuffer);
        return true;
    }

    @Override
    public String toString() {
        return "CommGeneralReqMsg{" +
               "header=" + super.toString() +
               ", requestType=" + requestType +
               ", dataBuffer size=" + dataBuffer.getLimit() +
               '}';
    }

    @Override
    public synchronized boolean store(final SerialBuffer stream) throws IOException {
        final boolean result = super.store(stream);
        LOGGER.debug("Final message size: {}", stream.getLimit());
        return result;
    }
}
