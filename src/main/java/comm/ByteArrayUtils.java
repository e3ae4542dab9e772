package comm;

import app.serial.SerialBuffer;

import java.io.IOException;

/**
 * One remote-control packet as it travels raw over the server connection, beside the comm
 * messages. Its wire form is the raw header that the screen encoder also writes: the total
 * length as a four-byte big-endian int (the length counts itself), the raw marker 0xd6, the
 * packet type and a flags byte (bit 0: response). The sequence (packet number), transaction id
 * and status follow as ints, then the payload.
 */
public class ByteArrayUtils {

    public static final byte RAW_MARKER = (byte) 0xd6;

    public static final int RAW_HEADER_LENGTH = 7;

    private static final int LENGTH_SIZE = 4;

    private static final int FLAG_RESPONSE = 0x01;

    private static final int BYTE_MASK = 0xff;

    private final int type;

    private final boolean response;

    private int sequence;

    private int transactionId;

    private int status;

    private SerialBuffer payload = new SerialBuffer();

    public ByteArrayUtils(final int type, final boolean response) {
        this.type = type;
        this.response = response;
    }

    /**
     * Length of the raw header at {@code offset}, or 0 when the bytes up to {@code limit} hold
     * no raw packet (a comm message carries its own marker where the raw marker would be).
     */
    public static int rawHeaderLength(final byte[] data, final int offset, final int limit) {
        if (data == null || offset < 0 || limit > data.length || limit - offset < RAW_HEADER_LENGTH) {
            return 0;
        }
        if (data[offset + LENGTH_SIZE] != RAW_MARKER) {
            return 0;
        }
        final int length = ((data[offset] & BYTE_MASK) << 24) | ((data[offset + 1] & BYTE_MASK) << 16)
                | ((data[offset + 2] & BYTE_MASK) << 8) | (data[offset + 3] & BYTE_MASK);
        return length >= RAW_HEADER_LENGTH && length <= limit - offset ? RAW_HEADER_LENGTH : 0;
    }

    /**
     * Reads one packet from the position of {@code buffer}; null when no raw packet starts there.
     */
    public static ByteArrayUtils read(final SerialBuffer buffer) throws IOException {
        final int start = buffer.getPosition();
        if (rawHeaderLength(buffer.getData(), start, buffer.getLimit()) == 0) {
            return null;
        }
        buffer.setLittleEndian(true);
        final int length = buffer.readInt();
        buffer.readByteValue();
        final int type = buffer.readByteValue() & BYTE_MASK;
        final int flags = buffer.readByteValue() & BYTE_MASK;
        final ByteArrayUtils packet = new ByteArrayUtils(type, (flags & FLAG_RESPONSE) != 0);
        packet.sequence = buffer.readInt();
        packet.transactionId = buffer.readInt();
        packet.status = buffer.readInt();
        final int payloadLength = start + length - buffer.getPosition();
        final byte[] body = new byte[payloadLength];
        buffer.readBytes(body, 0, payloadLength);
        packet.payload = new SerialBuffer(body, 0, payloadLength);
        return packet;
    }

    /**
     * Writes the packet in its wire form at the end of {@code out}.
     */
    public void writeTo(final SerialBuffer out) throws IOException {
        final int start = out.getLimit();
        out.setPosition(start);
        out.setLittleEndian(true);
        out.writeInt(0);
        out.writeByte(RAW_MARKER);
        out.writeByte(type);
        out.writeByte(response ? FLAG_RESPONSE : 0);
        out.writeInt(sequence);
        out.writeInt(transactionId);
        out.writeInt(status);
        out.writeBytesRange(payload.getData(), 0, payload.getLimit());
        out.patchInt(out.getLimit() - start, start);
    }

    public int getType() {
        return type;
    }

    public boolean isResponse() {
        return response;
    }

    public SerialBuffer getPayload() {
        return payload;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    /**
     * The packet number is the sequence under which a reply finds its request.
     */
    public void setPacketNumber(final int packetNumber) {
        setSequence(packetNumber);
    }

    public int getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(final int transactionId) {
        this.transactionId = transactionId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setErrorCode(final int errorCode) {
        setStatus(errorCode);
    }

    public void setResultCode(final int resultCode) {
        setStatus(resultCode);
    }

    /**
     * Appends an int to the payload.
     */
    public void writeInt(final int value) {
        payload.writeInt(value);
    }
}
