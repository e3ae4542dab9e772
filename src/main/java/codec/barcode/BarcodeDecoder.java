package codec.barcode;

import java.io.UnsupportedEncodingException;

import errors.DecodeException;
import errors.VersionException;
import eventlog.EventLogger;

/**
 * The configuration string is comprised of blocks of packed data.  The number of blocks and the
 * length of data contained is stored in the header of the barcode.  This header is processed
 * in parseHeader() and stored in the metadata object.  The blocks are extracted and stored in
 * the object as the barcodes are read.
 * <p>
 * Once all the blocks are present, they can be decoded.  The decoding process unpacks the data
 * and returns the original text configuration string.
 */
public abstract class BarcodeDecoder implements Decoder {

    protected static final String CHARSET_NAME = "UTF-8";
    private static final int FLAG_ONE = 1;
    protected static final int FLAG_TWO = 2;
    protected static final int FLAG_FOUR = 4;

    protected static final int PAYLOAD_OFFSET = 9;

    protected static final int LENGTH_FIELD_END = 8;

    protected static final int LENGTH_INDEX = 7;

    protected static final int ASCII_SPACE = 32;

    // The minimum ASCII character value that will be encoded.
    protected static final int BASE_OFFSET = ASCII_SPACE;

    protected static final int ASCII_MAX = 127;

    protected static final int VERSION_TWO = 2;

    protected static final int SHIFT_START = 45;

    // The range of ASCII characters that can be encoded.
    protected static final int ALPHABET_SIZE = ASCII_MAX - BASE_OFFSET;

    private final EventLogger journal;


    public BarcodeDecoder(EventLogger journal) {
        this.journal = journal;
    }

    private static void parseSimple(String dataString, BarcodeMetadata data) throws DecodeException, UnsupportedEncodingException {
        byte[] dataBytes = dataString.getBytes(CHARSET_NAME);

        // Version 2 barcode
        parseHeader(dataBytes, data);
        data.allocateBlocks(data.getBlockCount());

        int totalLength;
        if (data.getBlockCount() == 1) {
            totalLength = data.getDataLength() + PAYLOAD_OFFSET;
        } else {
            totalLength = data.getTotalLength();
        }

        if (totalLength > dataString.length()) {
            throw new DecodeException("Invalid data length");
        }

        data.setBlock(1, dataString.substring(PAYLOAD_OFFSET, totalLength));
    }

    private static int parseBarcodeNumber(String dataString, BarcodeMetadata header) throws DecodeException, UnsupportedEncodingException {

        byte[] dataBytes = dataString.getBytes(CHARSET_NAME);
        byte flag = dataBytes[2];

        if (header.getFlags() != flag) {
            throw new DecodeException("Read barcode was identified as invalid.");
        }

        // The barcode number is converted to a character value using the equation: ascii_value = ('0' + num - 1)
        final int barcodeNumber = dataBytes[3] - '0' + 1;

        if (barcodeNumber <= 1 || barcodeNumber > header.getBlockCount()) {
            throw new DecodeException("Read barcode was identified as invalid.");
        }

        int numChars = pairValue(dataBytes[4], dataBytes[5]);

        int totalLength = 6 + numChars;

        if (totalLength > dataString.length()) {
            throw new DecodeException("Invalid data length");
        }

        header.setBlock(barcodeNumber, dataString.substring(6, totalLength));
        return barcodeNumber;
    }

    private static void parseHeader(byte[] dataBytes, BarcodeMetadata data) throws DecodeException {
        try {
            int flags = dataBytes[2] - BASE_OFFSET;

            // The mode, version, and total length are retrieved from the header bytes
            // of the string.  The second two bytes are two characters in binary space,
            // which must be shifted into the actual total length of this barcode segment.
            data.setMode((flags & FLAG_TWO) >> 1);
            data.setVersion((flags & 0x3c) >> 2);
            if (data.getVersion() != VERSION_TWO) {
                throw new VersionException("Read barcode has bad version.");
            }

            data.setTotalLength(pairValue(dataBytes[3], dataBytes[4]));
            data.setDataLength(pairValue(dataBytes[5], dataBytes[6]));

            // The flags represent bits of information about the contents of the requisite
            // barcodes.
            data.setFlags(dataBytes[8]);

            // Calculate the number of blocks in this barcode set.
            int blocks = 1;
            if (data.getDataLength() >= data.getTotalLength() - PAYLOAD_OFFSET) {
                blocks = (data.getDataLength() + 5) / (data.getTotalLength() - 4);

                if ((data.getDataLength() + 5) % (data.getTotalLength() - 4) > 0) {
                    blocks += 1;
                }
            }

            int type = dataBytes[LENGTH_INDEX] - BASE_OFFSET;

            data.setBlockCount(blocks);
            data.setCheckCount(type % 10);
            data.setCheckLevel(type / 10);
        } catch (IndexOutOfBoundsException ex) {
            throw new DecodeException(ex);
        }
    }

    private static int pairValue(byte a, byte b) {
        // This represents a two-character base-ALPHABET_SIZE binary-space value
        // which must be shifted into the length of this barcode segment.
        int value = (a - 32) * ALPHABET_SIZE;
        value += b - 32;
        return value;
    }

    @Override
    public int parseNumber(String data, BarcodeMetadata metadata) throws DecodeException {
        try {
            int block = parseBarcodeNumber(data, metadata);
            journal.logInfo("Parsed barcode number " + block);
            return block;
        } catch (UnsupportedEncodingException e) {
            throw new DecodeException("Failed to decode.", e);
        } catch (IndexOutOfBoundsException e) {
            throw new DecodeException(e);
        }
    }


    @Override
    public BarcodeMetadata decode(String dataString) throws DecodeException {
        BarcodeMetadata data = new BarcodeMetadata();

        try {
            parseSimple(dataString, data);
        } catch (UnsupportedEncodingException e) {
            throw new DecodeException("Failed to decode.", e);
        }

        return data;
    }

    protected enum TextEncoding {
        CODE_ANSI(0),
        CODE_UTF8(1);

        private final int code;

        TextEncoding(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return "Language Code=" + getCode();
        }
    }
}
