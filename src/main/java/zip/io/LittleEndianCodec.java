/*
 * Reads, writes, encodes and decodes 2-, 4- and 8-byte little-endian numbers from streams or a
 * RandomAccessFile for zip handling. Each instance owns three scratch buffers that every read and
 * write reuses, and decodeLong also writes into the 8-byte one. An instance must therefore not be
 * shared between threads, and buffer contents do not survive the next call.
 */
package zip.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.util.Zip4jUtil;

public class LittleEndianCodec {
    private final byte[] shortBuffer = new byte[2];
    private final byte[] intBuffer   = new byte[4];
    private final byte[] longBuffer  = new byte[8];

    private void fillBuffer(InputStream stream, byte[] buffer, int bytesToRead) throws IOException {
        // A short read raises ZipException instead of decoding stale bytes left from an earlier
        // call.
        int readCount = Zip4jUtil.readFully(stream, buffer, 0, bytesToRead);
        if (readCount != bytesToRead)
            throw new ZipException("Could not fill buffer");
    }

    private void clearBuffer(byte[] buffer) {
        Arrays.fill(buffer, (byte)0);
    }

    public int readIntFromStream(InputStream stream) throws IOException {
        fillBuffer(stream, intBuffer, 4);
        return decodeInt(intBuffer);
    }

    public int readIntFromFile(RandomAccessFile file) throws IOException {
        file.readFully(intBuffer);
        return decodeInt(intBuffer);
    }

    public int decodeInt(byte[] bytes) {
        return decodeIntAt(bytes, 0);
    }

    public int decodeIntAt(byte[] bytes, int pos) {
        // Byte pos is least significant: bytes 01 02 03 04 decode to 0x04030201, and a top byte of
        // 0x80 or more gives a negative int.
        return (bytes[pos + 0] & 0xFF)
                | (bytes[pos + 1] & 0xFF) << 8
                | (bytes[pos + 2] & 0xFF) << 16
                | (bytes[pos + 3] & 0xFF) << 24;
    }

    /**
     * Reads an 8-byte value from the stream as a little endian number.
     * @throws ZipBufferException if it could not read 8 bytes from the stream.
     */
    public long readLongFromStream(InputStream stream) throws IOException {
        fillBuffer(stream, longBuffer, longBuffer.length);
        return decodeLong(longBuffer, 0);
    }

    public long readLongFromStreamN(InputStream stream, int bytesToRead) throws IOException {
        // Clearing first makes the unread high bytes zero, so reading four bytes FF FF FF FF
        // yields 4294967295 rather than -1; bytesToRead must not exceed 8.
        clearBuffer(longBuffer);
        fillBuffer(stream, longBuffer, bytesToRead);
        return decodeLong(longBuffer, 0);
    }

    public long readLongFromFile(RandomAccessFile file) throws IOException {
        file.readFully(longBuffer);
        return decodeLong(longBuffer, 0);
    }

    public long readLongFromFileN(RandomAccessFile file, int bytesToRead) throws IOException {
        clearBuffer(longBuffer);
        // A bytesToRead above 8 fails with IndexOutOfBoundsException, and a file that ends early
        // fails with EOFException.
        file.readFully(longBuffer, 0, bytesToRead);
        return decodeLong(longBuffer, 0);
    }

    public long decodeLong(byte[] bytes, int pos) {
        // When fewer than 8 bytes remain after pos, the buffer is zeroed and only the remainder is
        // copied, so missing high bytes count as zero: three bytes 01 02 03 decode to 0x030201.
        if (bytes.length - pos < 8)
            clearBuffer(longBuffer);
        // When bytes is longBuffer itself at pos 0, this copies the buffer onto itself, which
        // System.arraycopy allows.
        System.arraycopy(bytes, pos, longBuffer, 0, Math.min(bytes.length - pos, 8));
        return (long)(longBuffer[7] & 0xFF) << 56
             | (long)(longBuffer[6] & 0xFF) << 48
             | (long)(longBuffer[5] & 0xFF) << 40
             | (long)(longBuffer[4] & 0xFF) << 32
             | (long)(longBuffer[3] & 0xFF) << 24
             | (long)(longBuffer[2] & 0xFF) << 16
             | (long)(longBuffer[1] & 0xFF) <<  8
             | (long)(longBuffer[0] & 0xFF);
    }

    public int readShortFromStream(InputStream stream) throws IOException {
        fillBuffer(stream, shortBuffer, shortBuffer.length);
        return decodeShort(shortBuffer, 0);
    }

    public int readShortFromFile(RandomAccessFile file) throws IOException {
        file.readFully(shortBuffer);
        return decodeShort(shortBuffer, 0);
    }

    public int decodeShort(byte[] bytes, int pos) {
        // The result is unsigned, 0 to 65535: bytes FF FF give 65535, not -1.
        return (bytes[pos + 0] & 0xFF) |
               (bytes[pos + 1] & 0xFF) <<  8;
    }

    public void writeIntToStream(OutputStream stream, int value) throws IOException {
        encodeInt(intBuffer, 0, value);
        stream.write(intBuffer);
    }

    public void encodeInt(byte[] bytes, int pos, int value) {
        // Only the 32 bits of value are stored, lowest byte first at pos.
        bytes[pos + 3] = (byte)(value >>> 24);
        bytes[pos + 2] = (byte)(value >>> 16);
        bytes[pos + 1] = (byte)(value >>>  8);
        bytes[pos] = (byte)(value);
    }

    public void writeLongToStream(OutputStream stream, long value) throws IOException {
        encodeLong(longBuffer, 0, value);
        stream.write(longBuffer);
    }

    public void encodeLong(byte[] bytes, int pos, long value) {
        bytes[pos + 7] = (byte)(value >>> 56);
        bytes[pos + 6] = (byte)(value >>> 48);
        bytes[pos + 5] = (byte)(value >>> 40);
        bytes[pos + 4] = (byte)(value >>> 32);
        bytes[pos + 3] = (byte)(value >>> 24);
        bytes[pos + 2] = (byte)(value >>> 16);
        bytes[pos + 1] = (byte)(value >>>  8);
        bytes[pos] = (byte)(value);
    }

    public void writeShortToStream(OutputStream stream, int value) throws IOException {
        encodeShort(shortBuffer, 0, value);
        stream.write(shortBuffer);
    }

    public void encodeShort(byte[] bytes, int pos, int value) {
        // Only the low 16 bits of value are kept: 0x12345 is written as 45 23.
        bytes[pos + 1] = (byte)(value >>>  8);
        bytes[pos] = (byte)(value);
    }
}
