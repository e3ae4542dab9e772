/*
 * Holds a growable byte array with one cursor, position, shared by reads and writes, and a limit
 * that marks the end of valid content. Writers put bytes at position, grow the array and move
 * limit forward; readers consume from position and throw IOException rather than pass limit, so a
 * buffer is typically filled, rewound, then read. The version field (1 or 2) picks the wire format
 * for counts, shorts, longs, strings and blobs: fixed four-byte counts and zero-terminated
 * UTF-16LE text in version 1, varints and flagged UTF-8 or UTF-16LE text in version 2. Methods
 * that cannot declare IOException rethrow it unchecked through sneakyThrow.
 */
package app.serial;

import app.codec.ByteUtils;
import app.codec.IntParser;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.slf4j.Logger;


/**
 * Serial buffer with support for Varint/packInt encoding.
 */
public final class SerialBuffer {
    public static final String UTF8_CHARSET_NAME = "UTF-8";

    public static final String UTF16_CHARSET_NAME = "UTF-16LE";

    /**
     * High bit of a varint byte; when set, another seven-bit group follows.
     */
    public static final int VARINT_CONTINUE_FLAG = 0x80;

    public static final int VARINT_PAYLOAD_MASK = 0x7F;

    public static final int BYTE_RANGE = 256;

    public static final int DEFAULT_CAPACITY = 32;

    /**
     * writeByte grows the array by this many bytes each time position reaches its end.
     */
    private static final int BUFFER_GROWTH_STEP = 500;

    private static final long UINT32_MASK = (1L << 32) - 1;

    private static final long HIGH_32_MASK = 0xFFFF_FFFF_0000_0000L;

    private static final int VARINT_BITS = 7;

    private static final int INITIAL_SIZE = 32;

    private static final int BYTE_MASK = 0xFF;

    private static final int BITS_PER_BYTE = 8;

    /**
     * Keeps the 25 bits left after an arithmetic shift by seven, clearing copied sign bits so
     * negative values end after five varint bytes instead of looping.
     */
    private static final int SHIFTED_MASK_25 = 0x01FF_FFFF;

    private static final int SHORT_MASK = 0xFFFF;

    /**
     * setVersion accepts only 1 and this value; anything else is logged and ignored.
     */
    private static final int VERSION_COMM2 = 2;

    public static final Factory FACTORY = new Factory();

    public static final int FLAG_ZERO_OFFSET = 0x02;

    public static final int FLAG_FULL_LENGTH = 0x04;

    public static final int FLAG_RESERVED_8 = 0x08;

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(SerialBuffer.class);

    /**
     * Backing array; after a wrap through the Factory it is the caller's own array, so writes land
     * there until a resize replaces it.
     */
    private byte[] data;

    /**
     * Next index to read or write.
     */
    private int position;

    /**
     * End of valid content; reads stop here and toByteArray copies up to it.
     */
    private int limit;

    private boolean littleEndian = true;

    private int version = 1;

    public SerialBuffer() {
        this(INITIAL_SIZE);
    }

    /**
     * Creates a SerialBuffer with the given initial capacity.
     */
    public SerialBuffer(int size) {
        // initialize then grows the array to exactly size when size is at least its current
        // length.
        this.data = new byte[INITIAL_SIZE];
        initialize(size);
    }

    /**
     * Creates a SerialBuffer by providing a byte-array as the serial input source.
     */
    public SerialBuffer(byte[] contents, int offset, int len) {
        this(contents, offset, len, true);
    }

    public SerialBuffer(byte[] contents, int offset, int length, boolean littleEndian) {
        this.data = new byte[INITIAL_SIZE];
        initialize(length);
        // Copies length bytes starting at contents[offset]; position stays 0 and limit is set to
        // length, so the copy is ready to read.
        System.arraycopy(contents, offset, this.data, 0, length);
        setLimit(length);
        setLittleEndian(littleEndian);
    }

    public SerialBuffer(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    /**
     * Creates a SerialBuffer wrapping the given byte array for reading.
     * Sets position to the given offset and limit to the given limit.
     */
    public static SerialBuffer fromArray(byte[] array, int offset, int limit) {
        // Wraps without copying: position becomes offset and limit is an absolute index into
        // array, not a length counted from offset.
        return FACTORY.wrap(array, offset, limit);
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Passes useAsIs = true, so the returned buffer shares the given array rather than copying
         * it.
         */
        public final SerialBuffer wrap(byte[] array, int position, int limit) {
            return new SerialBuffer(true, array, position, limit);
        }
    }

    public SerialBuffer(boolean littleEndian) {
        this.littleEndian = true;
        this.version = 1;
        this.data = new byte[INITIAL_SIZE];
        initialize(INITIAL_SIZE);
        this.littleEndian = littleEndian;
    }

    public SerialBuffer(boolean useAsIs, byte[] byteArray, int startAt, int limitSize) {
        try {
            this.littleEndian = true;
            this.version = 1;
            this.data = new byte[INITIAL_SIZE];
            // Shares byteArray directly; a setPosition beyond its length throws IOException,
            // rethrown unchecked, and a limit past its length makes setLimit swap in a larger
            // copy, after which the caller's array is no longer used.
            if (useAsIs) {
                this.data = byteArray;
                setPosition(startAt);
                setLimit(limitSize);
                return;
            }
            // Copy path: limitSize bytes from byteArray[startAt] go to a private array, readable
            // from position 0.
            initialize(limitSize);
            System.arraycopy(byteArray, startAt, this.data, 0, limitSize);
            setLimit(limitSize);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private synchronized void ensureCapacity(int size) {
        // Reallocates whenever size is at least the current length, to exactly size; e.g.
        // reserve(100) on a 32-byte array gives a 100-byte array whose first 32 bytes are the old
        // ones.
        if (size < this.data.length) {
            return;
        }
        byte[] newData = new byte[size];
        System.arraycopy(this.data, 0, newData, 0, this.data.length);
        this.data = newData;
    }

    private byte[] encodeChars(char[] charArrayData, Charset charset) {
        try {
            // CharsetEncoder.encode reports unencodable input, such as an unpaired surrogate, as
            // CharacterCodingException, which the catch below rethrows unchecked.
            java.nio.ByteBuffer buf = charset.newEncoder().encode(java.nio.CharBuffer.wrap(charArrayData));
            byte[] result = buf.array();
            // The encoder's backing array can be longer than its output, so only the first limit()
            // bytes are kept.
            return Arrays.copyOf(result, buf.limit());
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private void fill(int byteCount, int i) throws IOException {
        int offset = this.position;
        // Setting limit first lets skip's remaining() check pass; limit becomes exactly the end of
        // the filled run, whatever it was before.
        setLimit(offset + byteCount);
        byte[] b = this.data;
        Arrays.fill(b, offset, offset + byteCount, (byte) i);
        skip(byteCount);
    }

    private void initialize(int size) {
        try {
            setPosition(0);
            setLimit(0);
            ensureCapacity(size);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private byte readByte() throws IOException {
        // Bounded by limit, not by the array length, so stale bytes past limit are never read.
        if (this.position >= this.limit) {
            throw new IOException(String.format("read failed. Position [%d] Length[%d]", Arrays.copyOf(new Object[]{Integer.valueOf(this.position), Integer.valueOf(this.limit)}, 2)));
        }
        int pos = this.position;
        byte[] data = this.data;
        setPosition(pos + 1);
        return data[pos];
    }

    /**
     * Decodes an int from a varint, consuming the little-endian groups from the buffer.
     */
    public int readVarint() throws IOException {
        int i = 0;
        int shift = 0;
        // Starting with the continue bit set makes the loop read at least one byte.
        byte b = -128;
        while ((b & VARINT_CONTINUE_FLAG) != 0) {
            b = readByte();
            // Groups arrive least significant first; e.g. bytes 0xAC 0x02 give 0x2C | (0x02 << 7)
            // = 300.
            i |= (b & VARINT_PAYLOAD_MASK) << (VARINT_BITS * shift);
            shift++;
        }
        return i;
    }

    /**
     * Reads a compressed string: varint(byteLen * 2 + charset flag) followed by bytes.
     * @return the decoded string
     */
    public String readCompressedString() throws IOException {
        int totalLen = readVarint();
        // Low bit is the charset flag, the rest is the byte length; e.g. varint 10 means five
        // UTF-8 bytes.
        int bits = totalLen & 0x01; // 00 = utf-8, 01 = Utf16
        int length = totalLen >> 0x01;
        // A negative varint shifts to a negative length and is rejected here along with lengths
        // past limit.
        if (length < 0 || length > remaining()) {
            throw new IOException("Invalid length for string");
        }
        if (length == 0) return "";
        int offset = this.position;
        String charset = (bits == 0) ? UTF8_CHARSET_NAME : UTF16_CHARSET_NAME;
        byte[] b = this.data;
        String text = new String(b, offset, length, Charset.forName(charset));
        skip(length);
        return text;
    }

    public double readDouble() throws IOException {
        long bits;
        // Version 1 stores the low word first, as writeDouble does; version 2 goes through
        // readLong.
        if (this.version == 1) {
            int low = readInt();
            bits = IntParser.packLongs(readInt(), low);
        } else {
            bits = readLong();
        }
        return Double.longBitsToDouble(bits);
    }

    public int readInt() throws IOException {
        int b1 = readByte() & BYTE_MASK;
        int b2 = readByte() & BYTE_MASK;
        int b3 = readByte() & BYTE_MASK;
        int b4 = readByte() & BYTE_MASK;
        // With littleEndian true the first byte is the most significant; bytes 01 02 03 04 give
        // 0x01020304, or 0x04030201 when false, mirroring writeInt.
        return this.littleEndian ? ((((b1 * BYTE_RANGE) + b2) * BYTE_RANGE + b3) * BYTE_RANGE + b4) : ((((b4 * BYTE_RANGE) + b3) * BYTE_RANGE + b2) * BYTE_RANGE + b1);
    }

    public short readShort() {
        try {
            int b1 = readByte() & BYTE_MASK;
            int b2 = readByte() & BYTE_MASK;
            // Same byte order as readInt; the cast sign-extends, so bytes FF FF give -1.
            return (short) (this.littleEndian ? (b1 * BYTE_RANGE + b2) & SHORT_MASK : (b2 * BYTE_RANGE + b1) & SHORT_MASK);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public int readCount() throws IOException {
        return this.version == 1 ? readInt() : readVarint();
    }

    public long readLong() throws IOException {
        if (this.version == 1) {
            int low = readInt();
            // Version 1 reads the low int first, version 2 the high int first, matching the order
            // writeLong writes them.
            return IntParser.packLongs(readInt(), low);
        }
        int high = readInt();
        return IntParser.packLongs(high, readInt());
    }

    public short readCompactShort() throws IOException {
        // In version 2 the varint is truncated to its low 16 bits.
        return this.version == 1 ? readShort() : (short) readVarint();
    }

    public String readString() throws IOException {
        if (this.version == 1) {
            // The count is a byte length that includes the two-byte terminator; e.g. "hi" is
            // stored as count 6, four text bytes, then two zero bytes.
            int length = readCount();
            if (length < 0 || length > remaining()) {
                throw new IOException("Invalid length for string");
            }
            // A count of zero or one returns an empty string without consuming any bytes.
            if (length < 2) {
                return "";
            }
            // The trailing two-byte terminator is skipped but not decoded
            int offset = this.position;
            byte[] b = this.data;
            String text = new String(b, offset, length - 2, Charset.forName(UTF16_CHARSET_NAME));
            skip(length);
            return text;
        }
        return readCompressedString();
    }

    public int readUnsignedShort() throws IOException {
        // Version 1 treats the first byte as the high byte whatever the byte-order flag; version 2
        // casts the varint to short, and the mask below maps it back into 0..65535.
        int result = this.version == 1 ? (((readByte() & BYTE_MASK) << BITS_PER_BYTE) + (readByte() & BYTE_MASK)) : (int) (short) readVarint();
        return result & SHORT_MASK; /* limits to unsigned number */
    }

    public void reset() throws IOException {
        setLimit(0);
        setPosition(0);
        // Unlike clear, also restores version 1; the array keeps its size and littleEndian is
        // untouched.
        setVersion(1);
    }

    public void rewind() {
        try {
            // Keeps limit, so content just written can be read back from the start.
            setPosition(0);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void setLittleEndian(boolean val) {
        this.littleEndian = val;
    }

    public void appendBytes(byte[] byteArray, int off, int len) throws IOException {
        // Writes at position, not at limit, and leaves limit at the end of the new bytes.
        writeBytesRange(byteArray, off, len);
    }

    public void setLimit(int val) {
        // Growing the array when the limit passes its length keeps every index below limit
        // addressable.
        if (val > this.data.length) {
            ensureCapacity(val);
        }
        this.limit = val;
    }

    public void setPosition(int position) throws IOException {
        // Bounded by the array length rather than limit, and position may equal the length, which
        // is a valid point to append.
        if (position > this.data.length || position < 0) {
            throw new IOException(String.format("setPosition failed. pos[%d] length[%d]", Arrays.copyOf(new Object[]{Integer.valueOf(position), Integer.valueOf(this.data.length)}, 2)));
        }
        this.position = position;
    }

    public void setVersion(int verNum) {
        boolean supported = false;
        if (verNum == 1 || verNum == VERSION_COMM2) {
            supported = true;
        }
        if (!supported) {
            LOG.error("Version {} should be only COMM or COMM2", Integer.valueOf(verNum));
        } else {
            this.version = verNum;
        }
    }

    /**
     * Moves position forward within limit only; on failure position is unchanged.
     */
    public int skip(int size) throws IOException {
        int remaining = remaining();
        if (size > remaining) {
            throw new IOException(String.format("write failed. available[%d] count[%d]", Arrays.copyOf(new Object[]{Integer.valueOf(remaining), Integer.valueOf(size)}, 2)));
        }
        setPosition(this.position + size);
        return size;
    }

    public byte[] toByteArray() {
        // Copies [0, limit) whatever the current position.
        byte[] newArr = new byte[this.limit];
        System.arraycopy(this.data, 0, newArr, 0, this.limit);
        return newArr;
    }

    public int patchBytes(byte[] bytes, int offset, int length) {
        int len = 0;
        // A length outside 1..bytes.length falls back to the whole source array; copying always
        // starts at bytes[0].
        if (length > 0 && length <= bytes.length) {
            len = length;
        } else {
            len = bytes.length;
        }
        // The patch must end strictly before limit; e.g. with limit 10, four bytes at offset 6 are
        // refused and 0 is returned. Position and limit are not changed.
        if (len + offset < this.limit) {
            len = Math.min(len, bytes.length);
        } else {
            len = 0;
        }
        if (len > 0) System.arraycopy(bytes, 0, this.data, offset, len);
        return len;
    }

    public void patchInt(int val, int pos) throws IOException {
        // Overwrites four existing bytes and restores position; since pos + 4 is within limit,
        // writeInt cannot move limit.
        if (pos < 0 || pos + 4 > this.limit) {
            throw new IndexOutOfBoundsException(String.format("updateInt failed. offset[%d] size[%d]", Arrays.copyOf(new Object[]{Integer.valueOf(pos), Integer.valueOf(this.limit)}, 2)));
        }
        int curpos = this.position;
        setPosition(pos);
        writeInt(val);
        setPosition(curpos);
    }

    public boolean patchShort(short val, int pos) throws IOException {
        // The short must end strictly before limit; with limit 10, pos 8 is refused and false
        // returned.
        if (pos < 0 || pos + 2 >= this.limit) {
            return false;
        }
        int curpos = this.position;
        setPosition(pos);
        writeShort(val);
        setPosition(curpos);
        return true;
    }

    public synchronized void writeBytes(byte[] bytes) throws IOException {
        writeBytesRange(bytes, 0, bytes.length);
    }

    public void writeBytesRange(byte[] buffer, int offset, int length) throws IOException {
        // Validates the source range before anything in this buffer changes.
        if (buffer.length < offset + length) {
            throw new IOException(String.format("write failed. Index[%d] Length[%d]", Arrays.copyOf(new Object[]{Integer.valueOf(buffer.length), Integer.valueOf(offset + length)}, 2)));
        }
        // reserve may grow the array to exactly position + length, so the arraycopy below stays in
        // bounds.
        reserve(this.position + length);
        System.arraycopy(buffer, offset, this.data, this.position, length);
        setPosition(this.position + length);
        // limit becomes the end of this write even if it was higher, so writing after a rewind
        // drops any content beyond the new bytes.
        setLimit(this.position);
    }

    public void appendBuffer(SerialBuffer from) throws IOException {
        reserve(this.limit + from.limit);
        // Copies from.data[0, from.limit) at this buffer's position, ignoring from's position.
        writeBytesRange(from.data, 0, from.limit);
    }

    public void writeBufferContent(SerialBuffer data) throws IOException {
        // Writes the other buffer's content as a length-prefixed blob that readByteArray reads
        // back.
        writeBlobRange(data.data, 0, data.limit);
    }

    public int remaining() {
        return this.limit - this.position;
    }

    public void writeBlob(byte[] blob) throws IOException {
        writeBlobRange(blob, 0, blob.length);
    }

    public void writeBlobRange(byte[] dataToWrite, int offset, int length) throws IOException {
        // Version 1 prefixes a fixed four-byte count, version 2 a varint length; readByteArray
        // reads either form through readCount.
        if (this.version == 1) {
            writeCount(length);
            writeBytesRange(dataToWrite, offset, length);
        } else {
            writeVarBlob(dataToWrite, offset, length);
        }
    }

    public void clear() {
        // Unlike reset, keeps the current version.
        try {
            setPosition(0);
            setLimit(0);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public synchronized void writeBoolean(boolean val) {
        writeByte(val ? 1 : 0);
    }

    public void reserve(int newSize) {
        ensureCapacity(newSize);
    }

    public void writeBufferCopy(SerialBuffer data) throws IOException {
        writeBlobRange(data.data, 0, data.limit);
    }

    public boolean contentEquals(SerialBuffer other) {
        // Limits and the bytes from index 8 up to the limit are compared; the first eight bytes
        // (the record time) are skipped, and bytes beyond the limit do not count.
        final int from = Math.min(8, this.limit);
        // With limits below eight the compared range is empty, so two buffers of equal short limit
        // count as equal whatever their bytes.
        return other != null && this.limit == other.limit && Arrays.equals(this.data, from, this.limit, other.data, from, other.limit);
    }

    public void writeByte(int byteVal) {
        try {
            // Grows in fixed steps of BUFFER_GROWTH_STEP rather than to an exact size.
            if (this.position >= this.data.length) {
                ensureCapacity(this.data.length + BUFFER_GROWTH_STEP);
            }
            // Only the low eight bits of byteVal are stored.
            this.data[this.position] = (byte) byteVal;
            setPosition(this.position + 1);
            // Unlike writeBytesRange, a single byte only ever raises limit, so overwriting inside
            // existing content keeps the rest.
            if (this.position > this.limit) {
                setLimit(this.position);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void writeAll(byte[] buffer) throws IOException {
        writeBytes(buffer);
    }

    public int getPosition() {
        return this.position;
    }

    public void writeCompactShort(int shortVal) {
        // Version 1 writes two bytes in the buffer's byte order, version 2 a varint.
        writeShortValue(shortVal);
    }

    public byte[] getData() {
        // Returns the backing array itself, including any bytes past limit; later resizes may
        // replace it.
        return this.data;
    }

    public void writeFixedString(String charString, int noOfChars) throws IOException {
        int length;
        if (charString != null && charString.length() != 0) {
            byte[] dataToWrite = charString.getBytes(Charset.forName(UTF16_CHARSET_NAME));
            // The field is exactly noOfChars * 2 bytes: text is cut to fit, and the shortfall is
            // zero-filled below; e.g. "ab" with 4 chars gives four text bytes and four zero bytes.
            length = Math.min(dataToWrite.length, noOfChars * 2);
            writeBytesRange(dataToWrite, 0, length);
        } else {
            length = 0;
        }
        if (length < noOfChars * 2) {
            // fill leaves limit at the end of the padding.
            fill((noOfChars * 2) - length, 0);
        }
    }

    public byte[] copyData() {
        // Hands the whole backing array, including bytes past limit, to ByteUtils.concat2.
        return ByteUtils.concat2(this.data);
    }

    public void writeChars(char[] charArrayData) throws IOException {
        if (this.version == 1) {
            // The count covers the UTF-16LE text plus the two-byte zero terminator written by
            // writeCompactShort, which is two bytes because the version is 1.
            writeCount((charArrayData.length + 1) * 2);
            Charset charset = Charset.forName(UTF16_CHARSET_NAME);
            writeBytes(encodeChars(charArrayData, charset));
            writeCompactShort(0x0);
            return;
        }

        Charset charset8 = Charset.forName(UTF8_CHARSET_NAME);
        byte[] bytes = encodeChars(charArrayData, charset8);
        int encoding = charArrayData.length;
        // UTF-16LE is chosen only when UTF-8 takes more than two bytes per char; e.g. "abc" is 3
        // UTF-8 bytes, kept, giving varint 6, while three chars taking 9 UTF-8 bytes switch to 6
        // UTF-16LE bytes and varint 13.
        byte encodingBit = bytes.length > encoding * 2 ? (byte)0x01 : 0x00;

        if (encodingBit != 0) {
            Charset charset16 = Charset.forName(UTF16_CHARSET_NAME);
            bytes = encodeChars(charArrayData, charset16);
        }

        // Byte length shifted left one bit with the charset flag in bit 0, the layout
        // readCompressedString expects.
        int lenWithFlag = (bytes.length << 1) + encodingBit;

        writeVarint(lenWithFlag);
        writeBytes(bytes);
    }

    public void writeVarBlob(byte[] dataToWrite, int offset, int length) throws IOException {
        writeVarint(length);
        writeBytesRange(dataToWrite, offset, length);
    }

    public int getLimit() {
        return this.limit;
    }

    public int getCursor() {
        return this.position;
    }

    public void writeVarint(int value) {
        // Emits seven bits per byte, least significant first; e.g. 300 becomes 0xAC 0x02, and zero
        // becomes a single 0x00 byte.
        var remaining = value;
        while (true) {
            int slice = remaining & VARINT_PAYLOAD_MASK;
            int shifted = (remaining >> VARINT_BITS) & SHIFTED_MASK_25;
            if (shifted == 0) {
                writeByte(slice);
                return;
            }
            writeByte(slice | VARINT_CONTINUE_FLAG);
            remaining = shifted;
        }
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * Writes a compressed string: varint(byteLen * 2 + charset flag) followed by bytes.
     * LSB (lowest bit) of the varint = 1 if UTF-16LE, 0 if UTF-8
     */
    public void writeUtf8String(String sText) throws IOException {
        byte[] utf8Bytes = sText.getBytes(Charset.forName(UTF8_CHARSET_NAME));
        // Same charset rule as writeChars in version 2, but String.getBytes replaces unencodable
        // chars instead of throwing.
        byte encoding = utf8Bytes.length <= sText.length() * 2 ? (byte) 0x00 : (byte) 0x01;
        if (encoding != 0) {
            utf8Bytes = sText.getBytes(Charset.forName(UTF16_CHARSET_NAME));
        }
        writeVarint((utf8Bytes.length << 0x01) + encoding);
        writeBytes(utf8Bytes);
    }

    public boolean hasIntAvailable() {
        return this.position + 4 <= this.limit;
    }

    public void writeDouble(double val) {
        long v = Double.doubleToRawLongBits(val);
        if (this.version == 1) {
            // Version 1 writes the low word first through writeInt, fixed four bytes each, so
            // readDouble can rebuild it; raw bits keep NaN payloads.
            writeInt((int)(v & UINT32_MASK));
            writeInt((int)((v & HIGH_32_MASK) >> 32));
        }
        else {
            writeLong(v);
        }
    }

    public void writeInt(int intVal) {
        int b1 = intVal & BYTE_MASK;
        // Rotating then masking picks one byte each: b1 is the least significant byte and b4 the
        // most.
        int b2 = Integer.rotateRight(intVal, BITS_PER_BYTE) & BYTE_MASK;
        int b3 = Integer.rotateRight(intVal, BITS_PER_BYTE * 2) & BYTE_MASK;
        int b4 = Integer.rotateRight(intVal, BITS_PER_BYTE * 3) & BYTE_MASK;

        // littleEndian true writes the most significant byte first; e.g. 0x01020304 becomes 01 02
        // 03 04, and readInt reverses it under the same flag.
        if (this.littleEndian) {
            writeByte(b4);
            writeByte(b3);
            writeByte(b2);
            writeByte(b1);
        } else {
            writeByte(b1);
            writeByte(b2);
            writeByte(b3);
            writeByte(b4);
        }
    }

    public boolean isLittleEndian() {
        return this.littleEndian;
    }

    public void writeShort(int shortVal) {
        int shortValue = shortVal;
        int b1 = shortValue & BYTE_MASK;
        // Only the low 16 bits are used; b2 is the high byte and goes first when littleEndian is
        // true.
        int b2 = Integer.rotateRight(shortValue, BITS_PER_BYTE) & BYTE_MASK;

        if (this.littleEndian) {
            writeByte(b2);
            writeByte(b1);
        } else {
            writeByte(b1);
            writeByte(b2);
        }
    }

    public void writeFloat(float val) {
        writeInt(Float.floatToRawIntBits(val));
    }

    public int readFully(byte[] bytes) throws IOException {
        // Fills the whole array or throws; nothing is read partially.
        return readBytes(bytes, 0, bytes.length);
    }

    public void writeCount(int value) {
        if (this.version == 1) {
            writeInt(value);
        } else {
            writeVarint(value);
        }
    }

    public int readFullyAt(byte[] bytes, int offset) throws IOException {
        // Fills bytes from offset to its end, so offset must not exceed bytes.length.
        return readBytes(bytes, offset, bytes.length - offset);
    }

    public void writeLong(long val) {
        int lowBits = IntParser.lowInt(val);
        int highBits = IntParser.highInt(val);
        if (this.version == 1) {
            // writeCount is writeInt in version 1, so both halves take fixed four bytes, lowBits
            // first; version 2 writes highBits first, the order readLong consumes them.
            writeCount(lowBits);
            writeCount(highBits);
        } else {
            writeInt(highBits);
            writeInt(lowBits);
        }
    }

    public int readBytes(byte[] bytes, int offset, int len) throws IOException {
        // validations
        if (bytes.length < offset + len) {
            throw new IOException(String.format("Index out of bound. Index[%d] bufferLen[%d]", Arrays.copyOf(new Object[]{Integer.valueOf(offset + len), Integer.valueOf(bytes.length)}, 2)));
        }
        int index = this.position;
        if (index + len > this.limit) {
            throw new IOException(String.format("Index out of bound. Internal buffer Index[%d] size[%d]", Arrays.copyOf(new Object[]{Integer.valueOf((this.position + len)), Integer.valueOf(this.limit)}, 2)));
        }

        System.arraycopy(this.data, index, bytes, offset, len);

        this.setPosition(this.position + len);
        return len;
    }

    public void writeShortValue(int shortVal) {
        if (this.version == 1) {
            writeShort(shortVal);
        } else {
            // The cast sign-extends, so 0xFFFF becomes -1 and is written as a five-byte varint.
            writeVarint((short) shortVal);
        }
    }

    public void writeString(String value) throws IOException {
        if (this.version == 1) {
            // Length includes the two-byte terminator written after the text
            byte[] dataToWrite = value.getBytes(Charset.forName(UTF16_CHARSET_NAME));
            // value.length() * 2 equals the UTF-16LE byte count, since that charset uses two bytes
            // per char and no byte-order mark; the + 1 covers the terminator.
            writeCount((value.length() + 1) * 2);
            writeBytes(dataToWrite);
            writeCompactShort(0x0);
        }
        else {
            writeUtf8String(value);
        }
    }

    public byte[] readByteArray() throws IOException {
        int size = readCount();
        // Rejects counts past remaining before allocating, so a corrupt count cannot force a large
        // array.
        if (size < 0 || size > remaining()) {
            throw new IOException("buffer is not enough to hold binary");
        }
        byte[] blob = new byte[size];
        readBytes(blob, 0, blob.length);
        return blob;
    }

    public void writeVarLong(long val) {
        // Writes only IntParser.lowInt(val), as a count in the current version's format.
        writeCount(IntParser.lowInt(val));
    }

    public boolean readBoolean() throws IOException {
        int result = readByte();
        // Any non-zero byte reads as true.
        return result != 0;
    }

    public SerialBuffer copyBuffer() {
        // The new buffer starts with version 1 and littleEndian true, not this buffer's settings.
        SerialBuffer buf = new SerialBuffer();
        try {
            byte[] data = readByteArray();
            buf.appendBytes(data, 0, data.length);
        }
        catch (IOException e) {
            // On a read failure the copy is returned empty, and this buffer's position may already
            // have moved past the count.
            LOG.error("readBuffer failed", e);
        }
        // Rewound so the caller can read the copied bytes from the start.
        buf.rewind();
        return buf;
    }

    public byte readByteValue() throws IOException {
        return readByte();
    }

    public String readFixedString(int chars) throws IOException {
        int length = chars * 2;
        if (length > remaining()) {
            throw new EOFException("Not enough chars: " + length);
        }

        int offs = this.position;
        byte[] d = this.data;

        int index;
        int last = Math.min(offs + length, d.length);

        // Stops at the first zero char on an even offset within the field; e.g. with 4 chars and
        // bytes 'a' 00 00 00, the text is "a".
        for (index = offs; index + 1 < last; index += 2) {
            if (d[index] == 0x00 && d[index + 1] == 0x00) {
                break;
            }
        }

        String retVal = new String(this.data, offs, index - offs, Charset.forName(UTF16_CHARSET_NAME));
        // The whole field is skipped even when the text ended early at a terminator.
        skip(length);
        return retVal;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e) to satisfy the
        // compiler.
        throw (T) thrown;
    }
}
