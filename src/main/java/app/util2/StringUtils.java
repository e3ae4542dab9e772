package app.util2;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * String helpers shared by the whole agent. Byte values travel as hex text (two uppercase digits
 * a byte, as HexUtils writes them); only the Base64 pair uses Base64.
 */
public final class StringUtils {
    private static final char QUOTE = '"';
    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int MAX_ASCII = 127;

    private StringUtils() {
    }

    public static boolean isEmpty(final CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(final CharSequence value) {
        return isEmpty(value);
    }

    public static boolean isEmptyOrNull(final CharSequence value) {
        return isEmpty(value);
    }

    public static boolean isNotEmpty(final CharSequence value) {
        return !isEmpty(value);
    }

    public static boolean isNotNullOrEmpty(final CharSequence value) {
        return !isEmpty(value);
    }

    public static boolean isBlank(final CharSequence value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean hasText(final CharSequence value) {
        return !isBlank(value);
    }

    // A text field's value is valid once it holds something.
    public static boolean isValid(final CharSequence value) {
        return !isEmpty(value);
    }

    // Only digits; the empty string passes, null does not.
    public static boolean isNumeric(final String value) {
        if (value == null) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean containsUnicode(final String value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                if (value.charAt(i) > MAX_ASCII) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String nullToEmpty(final String value) {
        return value == null ? "" : value;
    }

    public static String emptyIfNull(final String value) {
        return nullToEmpty(value);
    }

    public static String fixNull(final String value) {
        return nullToEmpty(value);
    }

    public static String emptyToNull(final String value) {
        return isEmpty(value) ? null : value;
    }

    // Trimmed, without surrounding double quotes; null stays null.
    public static String normalize(final String value) {
        return value == null ? null : unquote(value.trim());
    }

    // The surrounding double quotes taken off, when both are there.
    public static String unquote(final String value) {
        if (value != null && value.length() >= 2 && value.charAt(0) == QUOTE
                && value.charAt(value.length() - 1) == QUOTE) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public static String stripQuotes(final String value) {
        return unquote(value);
    }

    // SSIDs come from the platform in double quotes.
    public static String formatSsid(final String ssid) {
        return unquote(ssid);
    }

    public static String quote(final String value) {
        return value == null ? null : QUOTE + value + QUOTE;
    }

    public static char[] quoteChars(final char[] value) {
        if (value == null) {
            return null;
        }
        final char[] quoted = new char[value.length + 2];
        quoted[0] = QUOTE;
        System.arraycopy(value, 0, quoted, 1, value.length);
        quoted[quoted.length - 1] = QUOTE;
        return quoted;
    }

    public static boolean isHexChars(final char[] chars) {
        if (chars == null || chars.length == 0) {
            return false;
        }
        for (char c : chars) {
            if (Character.digit(c, 16) < 0) {
                return false;
            }
        }
        return true;
    }

    // Trimmed, with control characters dropped; null stays null.
    public static String sanitize(final String value) {
        if (value == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder(value.length());
        for (char c : value.trim().toCharArray()) {
            if (!Character.isISOControl(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    // Java escapes (backslash n, t, u and four hex digits ...) turned into their characters.
    public static String unescape(final String value) {
        if (value == null) {
            return null;
        }
        try {
            return StringUnescaper.unescapeJava(value);
        } catch (IOException e) {
            return value;
        }
    }

    public static String randomString(final int length) {
        final SecureRandom random = new SecureRandom();
        final StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    public static String join(final Iterable<?> parts, final String separator) {
        return parts == null ? "" : Joiner.on(separator).useForNull("null").join(parts);
    }

    // Splits on a regular expression as String.split does; null gives an empty list.
    public static List<String> split(final String value, final String regex) {
        if (value == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(Arrays.asList(value.split(regex)));
    }

    public static List<String> splitToList(final String value, final String regex) {
        return split(value, regex);
    }

    // ---- bytes as hex text ----

    public static String toHex(final byte[] bytes) {
        return bytes == null ? null : HexUtils.bytesToHex(bytes);
    }

    public static String toHexString(final byte[] bytes) {
        return toHex(bytes);
    }

    public static String bytesToString(final byte[] bytes) {
        return toHex(bytes);
    }

    public static String encode(final byte[] bytes) {
        return toHex(bytes);
    }

    public static String encodeBytes(final byte[] bytes) {
        return toHex(bytes);
    }

    // The UTF-8 bytes of the text, as hex.
    public static String encode(final String value) {
        return value == null ? null : toHex(value.getBytes(StandardCharsets.UTF_8));
    }

    // Absent for null or text that is not an even number of hex digits.
    public static Optional<byte[]> decodeHex(final String hex) {
        if (hex == null || hex.length() % 2 != 0 || (!hex.isEmpty() && !isHexChars(hex.toCharArray()))) {
            return Optional.absent();
        }
        return Optional.of(HexUtils.hexToBytes(hex));
    }

    public static Optional<byte[]> decode(final String hex) {
        return decodeHex(hex);
    }

    public static Optional<byte[]> decodeBytes(final String hex) {
        return decodeHex(hex);
    }

    public static Optional<byte[]> decodeToBytes(final String hex) {
        return decodeHex(hex);
    }

    public static Optional<byte[]> toBytes(final String hex) {
        return decodeHex(hex);
    }

    // ---- Base64 ----

    public static String encodeBase64(final byte[] bytes) {
        return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
    }

    public static Optional<byte[]> decodeBase64(final String value) {
        if (value == null) {
            return Optional.absent();
        }
        try {
            return Optional.of(Base64.getMimeDecoder().decode(value));
        } catch (IllegalArgumentException e) {
            return Optional.absent();
        }
    }

    // ---- secrets as chars and bytes, without String copies ----

    // UTF-8; a character that cannot be encoded becomes '?'.
    public static byte[] toBytes(final char[] chars) {
        final ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        final byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        wipe(buffer.array());
        return bytes;
    }

    public static byte[] encodeUtf8(final char[] chars) throws CharacterCodingException {
        final ByteBuffer buffer = StandardCharsets.UTF_8.newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .encode(CharBuffer.wrap(chars));
        final byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        wipe(buffer.array());
        return bytes;
    }

    public static char[] toChars(final byte[] bytes) throws CharacterCodingException {
        final CharBuffer buffer = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes));
        final char[] chars = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        wipeChars(buffer.array());
        return chars;
    }

    public static char[] decodeChars(final byte[] bytes) throws CharacterCodingException {
        return toChars(bytes);
    }

    public static void wipe(final byte[] bytes) {
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    public static void wipeBytes(final byte[] bytes) {
        wipe(bytes);
    }

    public static void clearBytes(final byte[] bytes) {
        wipe(bytes);
    }

    public static void wipeChars(final char[] chars) {
        if (chars != null) {
            Arrays.fill(chars, '\0');
        }
    }

    public static void clearChars(final char[] chars) {
        wipeChars(chars);
    }
}
