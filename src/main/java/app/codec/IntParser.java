/*
 * Packs two ints into a long and splits them back, and turns decimal text that may be wrapped in
 * double quotes into an int. parseIntOrZero strips quotes through unquote, parses in base 10
 * through parseIntOrNull and maps a null result to 0.
 */
package app.codec;

import kotlin.jvm.internal.Intrinsics;

public final class IntParser {
    private static final int RADIX = 10;
    public static final long UINT_MASK = 4294967295L;
    public static final IntParser INSTANCE = new IntParser();
    public static final int INT_BITS = 32;

    private IntParser() {
    }

    public static final long packLongs(int high, int low) {
        // Masking each int with UINT_MASK stops sign extension, e.g. high 1 and low -1 give
        // 0x00000001FFFFFFFF, which highInt and lowInt split back into 1 and -1.
        return ((high & UINT_MASK) << INT_BITS) | (low & UINT_MASK);
    }

    public static final int highInt(long packed) {
        return (int) ((packed >> INT_BITS) & UINT_MASK);
    }

    public static final int lowInt(long packed) {
        return (int) (packed & UINT_MASK);
    }

    public final String unquote(String value) {
        if (value == null || value.length() <= 0 || value.charAt(0) != '\"') {
            return value;
        }
        // closing quote is searched from the second character on
        int d0 = value.indexOf('\"', 1);
        // indexOf from position 1 returns -1 when there is no closing quote, so everything after
        // the opening quote is kept; a lone quote character gives d0 = 1 and so an empty string.
        if (d0 <= 0) {
            d0 = value.length();
        }
        String substring = value.substring(1, d0);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        return substring;
    }

    public static final int parseIntOrZero(String text) {
        IntParser intParser = INSTANCE;
        Integer intOrNull = intParser.parseIntOrNull(intParser.unquote(text), RADIX);
        // Null text, text that is empty after unquoting and non-numeric text such as abc all give
        // 0.
        return intOrNull != null ? intOrNull.intValue() : 0;
    }

    public final Integer parseIntOrNull(String text, int radix) {
        if (text == null) {
            return null;
        }
        try {
            // checkRadix throws IllegalArgumentException for a radix outside 2 to 36, which this
            // catch does not handle; only NumberFormatException becomes null.
            return Integer.valueOf(Integer.parseInt(text, kotlin.text.CharsKt.checkRadix(radix)));
        } catch (NumberFormatException unused) {
            return null;
        }
    }
}
