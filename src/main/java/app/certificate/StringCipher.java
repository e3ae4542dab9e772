/*
 * encrypt lays out a header and the UTF-8 bytes in a buffer padded to a multiple of 8. It masks
 * each byte with XOR_KEY[i % 8], the index i and, from byte 1 on, a random seed, then formats each
 * masked byte into the result. decrypt parses two hex digits per byte and removes the masks in
 * reverse. The short format carries a one-byte length, and the long format carries an 8-byte
 * header with a 16-bit length and a 16-bit checksum; both sides must use the same format flag.
 */
package app.certificate;

import app.util2.Preconditions2;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

/**
 * Provides basic string encryption by reversible XOR operations.
 */
public final class StringCipher {

    private static final String UTF8_NAME = "UTF-8";
    private static final int KEY_SIZE = 8;
    private static final int SHORT_HEADER_SIZE = 8;
    /**
     * Long-format header: byte 0 holds the seed, bytes 4-5 the UTF-8 length and bytes 6-7 the
     * checksum, each high byte first, and text starts at byte 8. The short format keeps the seed
     * in byte 0, the length in byte 1 and the text from byte 2.
     */
    private static final int LENGTH_HIGH_INDEX = SHORT_HEADER_SIZE - 4;
    private static final int LENGTH_LOW_INDEX = SHORT_HEADER_SIZE - 3;
    private static final int CHECKSUM_HIGH_INDEX = SHORT_HEADER_SIZE - 2;
    private static final int CHECKSUM_LOW_INDEX = SHORT_HEADER_SIZE - 1;
    private static final int DATA_OFFSET = SHORT_HEADER_SIZE;
    private static final int KEY_BLOCK_SIZE = 8;
    private static final int SHORT_FORMAT_OFFSET = 2;
    private static final int BYTE_VALUE_COUNT = 256;
    private static final int BYTE_MASK = 0xFF;

    private static final byte[] XOR_KEY = new byte[]{
    };

    private StringCipher() {
        // NOOP
    }

    /**
     * Adds up the UTF-16 char values in a short, so the sum wraps modulo 65536; for example, "AB"
     * gives 65 + 66 = 131.
     */
    private static short checksum(String text) {
        short checksum = 0;

        for (char c : text.toCharArray()) {
            checksum += (short) c;
        }

        return checksum;
    }

    public static String decrypt(String cipherText, boolean useLongFormat) {
        Preconditions2.checkArgument(
                (cipherText.length() % 2) == 0 && cipherText.length() > 0,
                "cipherText parameter does not contain valid cipher text.");

        // get the data from hex encoded input string
        byte[] buffer = new byte[(cipherText.length() / 2)];

        byte previousKeyByte = 0;

        for (int i = 0; i < buffer.length; i++) {
            int b = Integer.valueOf(
                    cipherText.substring(i * 2, (i * 2) + 2), 16);

            byte keyByte = (byte) (b ^ XOR_KEY[i % KEY_SIZE] ^ ((byte) i));

            // Byte 0 unmasks to the seed. encrypt also XORed the seed into every later byte, so it
            // is kept here and removed from the rest.
            if (i == 0) {
                previousKeyByte = keyByte;
            } else {
                keyByte = (byte) (keyByte ^ previousKeyByte);
            }

            buffer[i] = keyByte;
        }

        // read text length from array
        int offset = useLongFormat
                ? DATA_OFFSET
                : SHORT_FORMAT_OFFSET;

        int checkSumData = 0;
        int textLength;

        if (useLongFormat) {
            textLength = ((buffer[LENGTH_HIGH_INDEX] & BYTE_MASK) << 8) + (buffer[LENGTH_LOW_INDEX] & BYTE_MASK);

            checkSumData = ((buffer[CHECKSUM_HIGH_INDEX] & BYTE_MASK) << 8)
                    + (buffer[CHECKSUM_LOW_INDEX] & BYTE_MASK);
        } else {
            textLength = buffer[1];
        }

        // Bytes after the text are padding and are ignored. A length beyond the buffer rejects the
        // input; for example, 16 decoded bytes in the long format allow at most 8 text bytes.
        if (textLength > (buffer.length - offset)) {
            throw new IllegalStateException(
                    "String does not contain valid cipher text.");
        }

        String dataString;

        try {
            dataString = new String(buffer, offset, textLength, UTF8_NAME);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException("UTF-8 encoding is not supported",
                    ex);
        }

        // Only the long format has a checksum, and it is recomputed over the decoded string.
        if (useLongFormat && checkSumData != checksum(dataString)) {
            throw new IllegalStateException(
                    "String does not contain valid cipher text.");
        }

        return dataString;
    }

    public static String encrypt(String decryptedData, boolean useLongFormat) {
        final int lengthSize = 1;

        if (!useLongFormat) {
            // The limit is 256 / 2 - 1 = 127 characters, the largest positive signed byte; decrypt
            // reads byte 1 as a signed value.
            if (decryptedData.length() > BYTE_VALUE_COUNT / 2 - lengthSize) {
                throw new IllegalArgumentException(
                        "String is too long for this encryption method.");
            }
        }

        byte[] utf8Data;

        try {
            utf8Data = decryptedData.getBytes(UTF8_NAME);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException("UTF-8 encoding is not supported",
                    ex);
        }

        int headerSize = useLongFormat ? DATA_OFFSET : SHORT_FORMAT_OFFSET;

        int payloadLength = headerSize + utf8Data.length;
        // Example: the short format with 5 UTF-8 bytes gives 2 + 5 = 7, remainder 7, padded to 8;
        // the long format gives 8 + 5 = 13, padded to 16. Padding bytes stay 0 before masking.
        int padding = payloadLength % KEY_BLOCK_SIZE;

        if (padding != 0) {
            payloadLength += KEY_BLOCK_SIZE - padding;
        }

        byte[] buffer = new byte[payloadLength];

        // A fresh seed per call makes equal inputs encrypt differently, and storing it in byte 0
        // lets decrypt recover it.
        byte randomSeed = (byte) (new SecureRandom().nextInt(BYTE_VALUE_COUNT) & BYTE_MASK);

        buffer[0] = randomSeed;

        if (useLongFormat) {
            buffer[2] = 0;
            buffer[LENGTH_HIGH_INDEX] = (byte) (utf8Data.length >> 8);
            buffer[LENGTH_LOW_INDEX] = (byte) utf8Data.length;

            // The checksum covers the Java chars rather than the UTF-8 bytes, matching decrypt,
            // which sums the decoded string.
            short checksum = checksum(decryptedData);

            buffer[CHECKSUM_HIGH_INDEX] = (byte) (checksum >> 8);
            buffer[CHECKSUM_LOW_INDEX] = (byte) checksum;
        } else {
            buffer[1] = (byte) utf8Data.length;
        }

        System.arraycopy(utf8Data, 0, buffer, headerSize, utf8Data.length);

        StringBuilder result = new StringBuilder(buffer.length * 2);

        for (int i = 0; i < buffer.length; i++) {
            byte keyByte = (byte) (buffer[i] ^ XOR_KEY[i % KEY_SIZE] ^ ((byte) i));

            // Byte 0 is left without the seed so that decrypt can read the seed back from it.
            if (i > 0) {
                keyByte = (byte) (keyByte ^ randomSeed);
            }

            result.append(String.format("", keyByte));
        }

        return result.toString();
    }

    private static String tryDecrypt(String cipherText, boolean useLongFormat) {
        try {
            return decrypt(cipherText, useLongFormat);
        } catch (Exception ignored) {
            return "";
        }
    }

    public static String decryptOrOriginal(String text, boolean useLongFormat) {
        String decrypted = tryDecrypt(text, useLongFormat);

        // Any failure, such as bad hex, a bad length or a checksum mismatch, and also empty
        // decrypted text, returns the input unchanged, so plain and encrypted values can be passed
        // alike.
        return decrypted.length() == 0 ? text : decrypted;
    }
}
