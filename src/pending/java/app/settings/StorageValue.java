package app.settings;

import com.google.common.base.Optional;
import com.google.gson.Gson;

import app.util2.ParseUtils;

import java.util.Date;

/**
 * Holds one stored settings value as a string; the typed accessors parse that string on every
 * call.
 */
public class StorageValue {

    /**
     * Shared instance for a missing value; equals compares the strings, so any value built from
     * null equals it.
     */
    private static final StorageValue NULL_VALUE = new StorageValue(null);

    private final String value;

    StorageValue(String value) {
        this.value = value;
    }

    public static StorageValue nullValue() {
        return NULL_VALUE;
    }

    public static StorageValue of(boolean value) {
        // Booleans are stored as '1' and '0'; asBoolean treats any nonzero integer as true, so '5'
        // reads as true.
        return of(value ? 1 : 0);
    }

    public static StorageValue of(Date value) {
        // Dates are stored as epoch milliseconds; a date 1000 ms after the epoch becomes '1000'.
        return of(String.valueOf(value.getTime()));
    }

    public static StorageValue of(int value) {
        return of(String.valueOf(value));
    }

    public static StorageValue of(long value) {
        return of(String.valueOf(value));
    }

    public static <T> StorageValue ofObject(T value) {
        // Stored in Gson's JSON form; asObject reads it back.
        return new StorageValue((new Gson()).toJson(value));
    }

    public static StorageValue of(String value) {
        return new StorageValue(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StorageValue that = (StorageValue) o;

        return value != null ? value.equals(that.value) : that.value == null;
    }

    public Optional<Boolean> asBoolean() {
        Optional<Integer> intValue = asInteger();
        Optional<Boolean> result = Optional.absent();
        if (intValue.isPresent()) {
            result = Optional.of(intValue.get() == 0 ? false : true);
        }

        return result;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    public Optional<Date> asDate() {
        return ParseUtils.parseDate(value);
    }

    public Optional<Float> asFloat() {
        return ParseUtils.parseFloat(value);
    }

    public Optional<Integer> asInteger() {
        return ParseUtils.parseInt(value);
    }

    public Optional<Long> asLong() {
        return ParseUtils.parseLong(value);
    }

    public <T> Optional<T> asObject(Class<T> clazz) {
        return ParseUtils.fromJson(clazz, value);
    }

    public Optional<String> asString() {
        return Optional.fromNullable(value);
    }

    public boolean isNull() {
        return value == null;
    }

    @Override public String toString() {
        return "StorageValue{" +
               "value='" + value + '\'' +
               '}';
    }
}
