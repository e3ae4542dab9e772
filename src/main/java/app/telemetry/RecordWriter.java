package app.telemetry;

import app.serial.SerialBuffer;
import app.util2.DateUtils2;

import java.io.IOException;

/**
 * Writes collected values in the record layout that collectors and the collected data readers
 * share: an 8-byte time (file time), then the value. Numbers are written big-endian, as
 * CollectorBase and DataCollectionStorage read them; strings in the buffer's own byte order.
 */
public final class RecordWriter {

    private RecordWriter() {
    }

    public static void writeTime(long timeMillis, SerialBuffer buffer) {
        boolean littleEndian = buffer.isLittleEndian();
        buffer.setLittleEndian(false);
        buffer.writeLong(DateUtils2.toFileTime(timeMillis));
        buffer.setLittleEndian(littleEndian);
    }

    public static void writeTimedIntNoFlag(int value, SerialBuffer buffer) {
        writeTime(System.currentTimeMillis(), buffer);
        boolean littleEndian = buffer.isLittleEndian();
        buffer.setLittleEndian(false);
        buffer.writeCount(value);
        buffer.setLittleEndian(littleEndian);
    }

    public static void writeTimedString(String value, SerialBuffer buffer) {
        writeTime(System.currentTimeMillis(), buffer);
        try {
            buffer.writeString(value);
        } catch (IOException e) {
            // The buffer grows in memory; a string it can't take is a fault of the caller's data.
            throw new IllegalArgumentException("Can't write the collected text", e);
        }
    }
}
