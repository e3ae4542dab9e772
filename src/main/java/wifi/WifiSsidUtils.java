package wifi;

import app.util2.StringUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Static utils that are working with ssid / wifi keys etc
 */
public final class WifiSsidUtils {
    private static final int RADIX_HEX = 16;

    public static final int WEP40_HEX_LENGTH = 10;
    public static final int WEP104_HEX_LENGTH = 26;
    public static final int WEP256_HEX_LENGTH = 58;

    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * Also matches the empty string. Callers check the length before matching.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("[1234567890abcdefABCDEF]*");

    private WifiSsidUtils() {
    }

    private static String decodeHexSsid(final String hexSsid) {
        // Drops the two-character prefix. normalizeSsid has already checked that it is 0x or 0X.
        final String hex = hexSsid.substring(2);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(32);

        // check that only number of nibbles corresponding to octets are available
        for (int i = 0; i < hex.length()-1; i = i + 2) {
            final String nextHex = hex.substring(i, i + 2);
            try {
                // A pair that is not hex, such as "zz", is written as a zero byte and does not
                // fail.
                byte nextByte = (byte) Integer.parseInt(nextHex, RADIX_HEX);
                bytes.write(nextByte);
            } catch (NumberFormatException e) {
                bytes.write(0);
            }
        }

        byte[] rawArray = bytes.toByteArray();

        // No bytes, or only zero bytes, give an empty SSID without decoding.
        if (bytes.size() > 0 && !isAllZero(rawArray)) {
            final CharsetDecoder utf8decoder = StandardCharsets.UTF_8.newDecoder();

            // Bad UTF-8 becomes replacement characters instead of a decoder error.
            utf8decoder.onMalformedInput(CodingErrorAction.REPLACE);
            utf8decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

            // Holds at most 32 chars. Overflow is not an error result, so longer text is cut to 32
            // chars.
            CharBuffer uncoded = CharBuffer.allocate(32);

            final CoderResult decodeResult =
                    utf8decoder.decode(ByteBuffer.wrap(rawArray), uncoded, true);
            uncoded.flip();

            if (decodeResult.isError()) {
                return UNKNOWN_SSID;
            } else {
                return uncoded.toString();
            }
        } else {
            return "";
        }
    }

    /**
     * Returns human-readable SSID if provided SSID is in hex.
     * If provided SSID is already human-readable, returns it as is.
     *
     * Hex SSID is expected as "0x" or "0X" followed by hex octets.
     *
     * @param ssid ssid to process
     * @return decoded SSID, or the given SSID if it is not in hex
     */
    public static String normalizeSsid(final String ssid) {
        // Null is passed through unchanged.
        if (ssid == null) {
            return ssid;
        }

        if (ssid.startsWith("0x") || ssid.startsWith("0X")) {
            return decodeHexSsid(ssid);
        }

        return ssid;
    }

    /**
     * returns a standardized WEP key depending on the way it is provided
     * "0102030405" -> "0102030405" or if not hex
     * 'k124x' -> "k124x"
     * @param  source wep key to standardize
     * @return standardized wep key
     */
    public static String normalizeWepKey(final String source) {
        // A key of 10, 26 or 58 hex digits stays unquoted. Anything else, null included, goes to
        // quote.
        if (isHexKey(source)) {
            return source;
        }

        return StringUtils.quote(source);
    }

    /**
     * Normalizes a password, which can either be an ASCII or hex representation of wep key
     * @param password source
     * @return wrapped in quotes ASCII-key / hex key non wrapped in quotes
     */
    public static char[] normalizePassword(final char[] password) {
        // Same rule as normalizeWepKey: hex keys of a WEP length are returned as given, and all
        // others are quoted.
        if (isHexKeyChars(password)) {
            return password;
        }
        return StringUtils.quoteChars(password);
    }

    private static boolean isAllZero(byte[] array) {
        for (byte b : array) {
            if (b != 0) {
                return false;
            }
        }

        return true;
    }

    private static boolean matchesHex(final String required) {
        return HEX_PATTERN.matcher(required).matches();
    }

    /**
     * True only for a non-null key of 10, 26 or 58 hex digits, the WEP40, WEP104 and WEP256 hex
     * lengths.
     */
    public static boolean isHexKey(final String key) {
        if (key == null) {
            return false;
        }

        final int keylen = key.length();
        if (keylen == WEP40_HEX_LENGTH || keylen == WEP104_HEX_LENGTH || keylen == WEP256_HEX_LENGTH) {
            return matchesHex(key);
        } else {
            return false;
        }

    }

    public static boolean isHexKeyChars(final char[] chars) {
        if (chars == null) {
            return false;
        }

        final int keylen = chars.length;
        if (keylen == WEP40_HEX_LENGTH || keylen == WEP104_HEX_LENGTH || keylen == WEP256_HEX_LENGTH) {
            return StringUtils.isHexChars(chars);
        } else {
            return false;
        }
    }
}
