package net.quaritor.comm;

import app.serial.SerialBuffer;

import java.io.IOException;

/**
 * A comm mux message (type 251): data between the server and another app that shares the agent's
 * connection. The body is the payload type and the destination package, as
 * {@link CommMuxDestinationOnlyMsg} reads them, then the delivery status and the app's data.
 */
public final class CommMuxMsg extends DestinationMsg {

    private short payloadType;

    private int status;

    private SerialBuffer data = new SerialBuffer();

    public CommMuxMsg(final int msgType) {
        super(msgType);
    }

    public short getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(final short payloadType) {
        this.payloadType = payloadType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public SerialBuffer getData() {
        return data;
    }

    public void setData(final SerialBuffer data) {
        this.data = data;
    }

    @Override
    protected boolean readBody(final SerialBuffer buffer) throws IOException {
        payloadType = buffer.readCompactShort();
        setDestination(buffer.readString());
        // A request carries no status or data beyond the destination.
        if (buffer.remaining() > 0) {
            status = buffer.readCount();
            data = buffer.copyBuffer();
        }
        return true;
    }

    @Override
    protected boolean writeBody(final SerialBuffer buffer) throws IOException {
        buffer.writeShortValue(payloadType);
        buffer.writeString(getDestination() == null ? "" : getDestination());
        buffer.writeCount(status);
        buffer.writeBufferCopy(data);
        return true;
    }

    @Override
    public String toString() {
        return "CommMuxMsg(destination='" + getDestination() + "', status=" + status + ")";
    }
}
