package app.util2;

import com.google.common.base.Charsets;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Hex Utility methods.
 *
 */
public final class HexUtils {
    private static final int NIBBLE_RADIX = 16;
    private static final int BYTE_MASK = 0xFF;
    private static final int HEX_RADIX = 16;
    private static final int HEX_DIGITS_PER_BYTE = 2;
    private static final int HEX_PREFIX_LENGTH = 2;
    private static final int INT_BYTES = 0X4;

    private HexUtils() {
    }

    /**
     * The result is always 4 bytes, big-endian. For example, "0x1A2B" gives 00 00 1A 2B.
     * Integer.parseInt rejects values above 0x7FFFFFFF, so "0xFFFFFFFF" throws
     * NumberFormatException.
     */
    public static byte[] hexToIntBytes(final String hex) {
        checkHexString(hex);

        // Take the prefix '0x' off the string, parse it as an int, then pack that integer into the bytes of a byte
        // array.
        return ByteBuffer.allocate(INT_BYTES).putInt(Integer.parseInt(hex.substring(HEX_PREFIX_LENGTH),
                HexUtils.HEX_RADIX)).array();
    }

    /**
     * Checks only the prefix and length; the digits are checked later by parsing. Only a lowercase
     * 'x' is accepted, so "0X1" is rejected.
     */
    public static void checkHexString(final String hex) {
        // hex string should contains: "0x" and at least one digit (e.g. "3")
        if (hex.length() <= HEX_PREFIX_LENGTH) {
            throw new NumberFormatException("hex string should be at least 3 char long. ie: '0xA' ");
        }

        if (hex.charAt(0) != '0' || hex.charAt(1) != 'x') {
            throw new NumberFormatException("hex string should start with '0x' ");
        }
    }

    /**
     * Converts a hexadecimal string to a byte array. This uses big-endian byte order.
     *
     * @param hex the hex string to be converted as bytes.
     * @return a newly allocated array containing the results of decoding the hex string.
     */
    public static byte[] hexToBytes(final String hex) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // No "0x" prefix is expected and each byte takes two digits. For example, "0aFF" gives 0A
        // FF. An odd length makes the last substring throw StringIndexOutOfBoundsException.
        for (int i = 0; i < hex.length(); i += HEX_DIGITS_PER_BYTE) {
            baos.write(Integer.parseInt(hex.substring(i, i + HEX_DIGITS_PER_BYTE), HexUtils.HEX_RADIX));
        }

        return baos.toByteArray();
    }

    /**
     * Output is uppercase with two characters per byte; an empty array gives an empty string.
     */
    public static String bytesToHex(final byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // The mask turns signed bytes into 0..255, so (byte) -1 becomes 255 and is written as
            // "FF".
            int lookupIndex = b & BYTE_MASK;
            hexString.append(hexDigit(lookupIndex / NIBBLE_RADIX));
            hexString.append(hexDigit(lookupIndex % NIBBLE_RADIX));
        }

        return hexString.toString();
    }

    /**
     * Converts a hexadecimal string to a normal string. The decoded bytes are read as UTF-8.
     *
     * @param hex The hex to convert.
     * @return The decoded string.
     */
    public static String hexToString(final String hex) {
        // The hex is parsed as individual bytes.
        final byte[] hexBytes = HexUtils.hexToBytes(hex);

        // That byte array is then interpreted as a UTF-8 String.
        return new String(hexBytes, Charsets.UTF_8);
    }

    private static char hexDigit(final int value) {
        // Callers pass 0..15, so toHexString always yields exactly one character.
        return Integer.toHexString(value).toUpperCase(Locale.ENGLISH).charAt(0);
    }
}
