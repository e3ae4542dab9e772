package app.util2;

import com.google.common.base.Optional;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parsing utilities for strongly typed languages like Java.
 */
public final class ParseUtils {
    /**
     * Default radix for parsing integers.
     */
    private static final int DECIMAL_RADIX = 10;

    /*
     * Date format yyyy-MM-dd HH:mm:ss
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private ParseUtils() {
    }

    /**
     * Parse the string as a BigInteger.
     *
     * @param value the string to parse.
     * @return a BigInteger. Optional.absent is returned if the string cannot be parsed.
     */
    public static Optional<BigInteger> parseBigInteger(final String value) {
        // BigInteger has no size limit, so only malformed text gives absent. For example, "" or "
        // 1" give absent, while "+1" parses.
        if (value == null) {
            return Optional.absent();
        } else {
            try {
                return Optional.of(new BigInteger(value));
            } catch (final NumberFormatException exception) {
                return Optional.absent();
            }
        }
    }

    /**
     * Parse the string as a {@link Date}.
     * The string is expected in the format yyyy-MM-dd HH:mm:ss
     *
     * @param value a string to parse as a date.
     * @return an absent Optional if the string could not be parsed as a date.
     * Otherwise, an Optional containing a Date from the resulting string.
     */
    public static synchronized Optional<Date> parseDate(final String value) {
        // Synchronized because DATE_FORMAT is shared and SimpleDateFormat is not thread-safe.
        // Parsing uses the default time zone.
        if (value == null) {
            return Optional.absent();
        } else {
            try {
                // The format is lenient, so "2020-13-01 00:00:00" rolls over into the next year.
                // Text after the pattern is ignored.
                return Optional.of(DATE_FORMAT.parse(value));
            } catch (final ParseException exception) {
                return Optional.absent();
            }
        }
    }

    /**
     * Parse the string as a double.
     *
     * @param value A string representation of a double.
     * @return An optional that will be absent() if the string could not be parsed into a double.
     * Otherwise, the Optional contains the parsed double.
     */
    public static Optional<Double> parseDouble(final String value) {
        if (value == null) {
            return Optional.absent();
        } else {
            try {
                // Surrounding whitespace, "NaN" and "Infinity" are accepted. An overflowing value
                // gives Infinity rather than absent.
                return Optional.of(Double.parseDouble(value));
            } catch (final NumberFormatException exception) {
                return Optional.absent();
            }
        }
    }

    /**
     * Parse the string as a float. The input string may be a plain decimal number, e.g.
     * 123456.789 or a scientific notation number, e.g. 1.2345e7 or 1.2345E7.
     *
     * @param value a string representation of a float.
     * @return An Optional.absent if the string could not be parsed to a float.
     * Otherwise, an Optional containing the parsed float.
     */
    public static Optional<Float> parseFloat(final String value) {
        if (value == null) {
            return Optional.absent();
        } else {
            try {
                // "1e39" exceeds the float range and gives Infinity, not absent.
                return Optional.of(Float.parseFloat(value));
            } catch (final NumberFormatException exception) {
                return Optional.absent();
            }
        }
    }

    /**
     * Parse the string as an integer.
     *
     * @param value a string representation of an integer.
     * @return An Optional.absent if the string could not be parsed as an integer. Otherwise, an Optional containing
     * the parsed value.
     */
    public static Optional<Integer> parseInt(final String value) {
        return parseIntWithRadix(value, DECIMAL_RADIX);
    }

    /**
     * Parse the string as an integer.
     *
     * @param value a string representation of an integer.
     * @param radix the radix to use when parsing the integer.
     * @return An Optional.absent if the string could not be parsed as an integer. Otherwise, an Optional containing
     * the parsed value.
     */
    public static Optional<Integer> parseIntWithRadix(final String value, final int radix) {
        if (value == null) {
            return Optional.absent();
        } else {
            try {
                // Out-of-range text such as "2147483648", or a radix outside 2..36, throws
                // NumberFormatException and so gives absent.
                return Optional.of(Integer.parseInt(value, radix));
            } catch (final NumberFormatException exception) {
                return Optional.absent();
            }
        }
    }

    /**
     * Converts input JSON string to an object of the specified class.
     *
     * @param t          the class of the object
     * @param jsonString JSON representation of the object type
     * @return Object
     */
    public static <T> Optional<T> fromJson(final Class<T> t, final String jsonString) {
        try {
            // Malformed JSON and type mismatches make Gson throw a RuntimeException, which becomes
            // absent.
            if (StringUtils.isNullOrEmpty(jsonString)) {
                return Optional.absent();
            } else {
                // For the JSON text "null" Gson returns null, and Optional.of throws; that is also
                // caught and gives absent.
                return Optional.of(new Gson().fromJson(jsonString, t));
            }
        } catch (final RuntimeException ignored) {
            return Optional.absent();
        }
    }

    /**
     * Converts input JSON string to an object of the specified type. <p/>
     * If the specified type is generic, caller suppose to create an anonymous subclass of
     * {@link com.google.gson.reflect.TypeToken} that knows the type parameter at compile-time.
     * <p/>
     * The anonymous subclass is used for example for List of Strings: <p>
     * <code>
     * {@link com.google.gson.reflect.TypeToken} type = new TypeToken<List<String>>(){}.getType()<br>
     * ParseUtils.fromJsonType(type, string);
     * </code>
     *
     * @param t          Type
     * @param jsonString JSON representation of the object type
     * @return Optional of object of type T
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> fromJsonType(final Type t, final String jsonString) {
        try {
            if (StringUtils.isNullOrEmpty(jsonString)) {
                return Optional.absent();
            } else {
                // The cast is unchecked, so a wrong T only fails where the caller uses the value.
                final T value = (T) new Gson().fromJson(jsonString, t);
                // fromNullable turns a JSON null into absent directly.
                return Optional.fromNullable(value);
            }
        } catch (final RuntimeException ignored) {
            return Optional.absent();
        }
    }

    /**
     * Parse a string as a long.
     *
     * @param value a string representation of a long.
     * @return an absent Optional if the string could not be parsed as a Long. Otherwise the Optional contains the
     * parsed value.
     */
    public static Optional<Long> parseLong(final String value) {
        return parseLongWithRadix(value, DECIMAL_RADIX);
    }

    /**
     * Parse a string into a long.
     *
     * @param value a string representation of a long.
     * @param radix the radix that the string was encoded as.
     * @return an absent Optional if the string could not be parsed as a Long. Otherwise the Optional contains the
     * parsed value.
     */
    public static Optional<Long> parseLongWithRadix(final String value, final int radix) {
        if (value == null) {
            return Optional.absent();
        } else {
            try {
                // Overflow such as "9223372036854775808" throws NumberFormatException and gives
                // absent.
                return Optional.of(Long.parseLong(value, radix));
            } catch (final NumberFormatException e) {
                return Optional.absent();
            }
        }
    }
}
