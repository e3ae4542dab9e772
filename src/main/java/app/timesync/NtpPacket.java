package app.timesync;

/**
 * An SNTP packet (RFC 4330): the 48-byte client request, or the server's reply with its
 * timestamps. Timestamps are seconds since 1900 as doubles, the way NtpRequest writes them; a
 * timestamp field is 32 bits of seconds and 32 bits of fraction, big-endian.
 */
public class NtpPacket {

    static final int PACKET_SIZE = 48;
    private static final int VERSION = 3;
    private static final int MODE_CLIENT = 3;
    private static final int MODE_SERVER = 4;
    private static final int MODE_BROADCAST = 5;
    private static final int LEAP_NOT_SYNCHRONIZED = 3;
    private static final int ORIGINATE_OFFSET = 24;
    private static final int RECEIVE_OFFSET = 32;
    private static final int TRANSMIT_OFFSET = 40;
    private static final double FRACTION = 4294967296.0;

    private final int leapIndicator;
    private final int mode;
    private final int stratum;
    private final double originateTimestamp;
    private final double receiveTimestamp;
    private final double transmitTimestamp;
    private double destinationTimestamp;

    /** A client request: version 3, mode client, every timestamp zero. */
    public NtpPacket() {
        leapIndicator = 0;
        mode = MODE_CLIENT;
        stratum = 0;
        originateTimestamp = 0;
        receiveTimestamp = 0;
        transmitTimestamp = 0;
    }

    /** A packet as it arrived; data holds at least the 48 bytes of its header. */
    public NtpPacket(final byte[] data) {
        if (data == null || data.length < PACKET_SIZE) {
            throw new IllegalArgumentException("An NTP packet has " + PACKET_SIZE + " bytes");
        }
        leapIndicator = (data[0] >> 6) & 0x3;
        mode = data[0] & 0x7;
        stratum = data[1] & 0xff;
        originateTimestamp = readTimestamp(data, ORIGINATE_OFFSET);
        receiveTimestamp = readTimestamp(data, RECEIVE_OFFSET);
        transmitTimestamp = readTimestamp(data, TRANSMIT_OFFSET);
    }

    public byte[] toBytes() {
        final byte[] data = new byte[PACKET_SIZE];
        data[0] = (byte) ((leapIndicator << 6) | (VERSION << 3) | mode);
        data[1] = (byte) stratum;
        writeTransmitTime(data, ORIGINATE_OFFSET, originateTimestamp);
        writeTransmitTime(data, RECEIVE_OFFSET, receiveTimestamp);
        writeTransmitTime(data, TRANSMIT_OFFSET, transmitTimestamp);
        return data;
    }

    /** Writes an NTP timestamp (seconds since 1900) at offset: seconds, then the fraction. */
    public static void writeTransmitTime(final byte[] data, final int offset, final double ntpSeconds) {
        final long seconds = (long) ntpSeconds;
        final long fraction = (long) ((ntpSeconds - seconds) * FRACTION);
        writeUnsigned32(data, offset, seconds);
        writeUnsigned32(data, offset + 4, fraction);
    }

    private static void writeUnsigned32(final byte[] data, final int offset, final long value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    private static long readUnsigned32(final byte[] data, final int offset) {
        return ((long) (data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    private static double readTimestamp(final byte[] data, final int offset) {
        return readUnsigned32(data, offset) + readUnsigned32(data, offset + 4) / FRACTION;
    }

    /** When the reply arrived, in NTP seconds by the local clock. */
    public void setDestinationTimestamp(final double destinationTimestamp) {
        this.destinationTimestamp = destinationTimestamp;
    }

    /**
     * A usable reply: sent by a server (or broadcast), from a synchronised clock with a stratum,
     * carrying a transmit time, and answering a request (the originate time is the request's).
     */
    public boolean isSuccessful() {
        return (mode == MODE_SERVER || mode == MODE_BROADCAST)
                && leapIndicator != LEAP_NOT_SYNCHRONIZED
                && stratum > 0
                && transmitTimestamp > 0
                && originateTimestamp > 0;
    }

    /**
     * How far the local clock is behind the server's, in seconds:
     * ((receive - originate) + (transmit - destination)) / 2.
     */
    public double getOffset() {
        return ((receiveTimestamp - originateTimestamp) + (transmitTimestamp - destinationTimestamp)) / 2.0;
    }
}
