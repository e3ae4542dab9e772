/*
 * An immutable wrapper around a nullable string that carries settings values. The factories turn
 * booleans, ints, longs, dates and Gson-serialized objects into that string, and the as* readers
 * parse it back through ParseUtils into Guava Optionals. A boolean is stored as 1 or 0 and a date
 * as epoch milliseconds, so they read back through the integer and long parsers. The many other
 * factories and readers are plain aliases of these. Equality and hash code depend only on the
 * wrapped string.
 */
package app.settings;

import com.google.common.base.Optional;
import com.google.gson.Gson;

import app.util2.ParseUtils;

import java.util.Date;

public class StorageValue {

    /**
     * This is the shared absent value. Any StorageValue holding null is equal to it, including one
     * built by of(null).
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
        // true becomes "1" and false becomes "0", which asBoolean reads back through asInteger.
        return of(value ? 1 : 0);
    }

    public static StorageValue of(Date value) {
        // A date is stored as the decimal string of getTime(), in epoch milliseconds; a null date
        // throws NullPointerException here.
        return of(String.valueOf(value.getTime()));
    }

    public static StorageValue of(int value) {
        return of(String.valueOf(value));
    }

    public static StorageValue of(long value) {
        return of(String.valueOf(value));
    }

    public static <T> StorageValue ofObject(T value) {
        // A new Gson instance is made per call. Gson writes a null object as the text "null", so
        // ofObject(null) is present, not isNull().
        return new StorageValue((new Gson()).toJson(value));
    }

    public static StorageValue of(String value) {
        // This creates a new instance even for null, but that instance still equals nullValue()
        // under equals.
        return new StorageValue(value);
    }

    // Other names under which callers build values.

    public static StorageValue ofString(String value) {
        return of(value);
    }

    public static StorageValue fromString(String value) {
        return of(value);
    }

    public static StorageValue forString(String value) {
        return of(value);
    }

    public static StorageValue ofBoolean(boolean value) {
        return of(value);
    }

    public static StorageValue fromBoolean(boolean value) {
        return of(value);
    }

    public static StorageValue forBoolean(boolean value) {
        return of(value);
    }

    public static StorageValue ofInt(int value) {
        return of(value);
    }

    public static StorageValue fromInt(int value) {
        return of(value);
    }

    public static StorageValue ofLong(long value) {
        return of(value);
    }

    public static StorageValue fromLong(long value) {
        return of(value);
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

        // Only the text is compared, so of(1) equals of("1"), and of(true) equals both.
        return value != null ? value.equals(that.value) : that.value == null;
    }

    public Optional<Boolean> asBoolean() {
        Optional<Integer> intValue = asInteger();
        Optional<Boolean> result = Optional.absent();
        if (intValue.isPresent()) {
            // Any nonzero integer reads as true; for example, "2" gives true and "0" gives false.
            // If asInteger is absent, the result stays absent.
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
        // fromNullable turns a null value into absent; any non-null string is present.
        return Optional.fromNullable(value);
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean isPresent() {
        return !isNull();
    }

    /** Reads a value stored by {@link #ofObject(Object)}, as Gson writes an enum constant. */
    public <E extends Enum<E>> Optional<E> asEnum(Class<E> clazz) {
        return asObject(clazz);
    }

    // Other names under which callers read values.

    public Optional<String> getString() {
        return asString();
    }

    public Optional<String> getStringValue() {
        return asString();
    }

    public Optional<String> asOptionalString() {
        return asString();
    }

    public Optional<String> asOptional() {
        return asString();
    }

    public Optional<String> getOptionalValue() {
        return asString();
    }

    public Optional<String> getValueOptional() {
        return asString();
    }

    public Optional<String> getValue() {
        return asString();
    }

    public Optional<String> parse() {
        return asString();
    }

    public Optional<String> getOptionalString() {
        return asString();
    }

    public Optional<String> optionalString() {
        return asString();
    }

    /**
     * isEmpty only means the value is null; a non-null string of length zero counts as present.
     */
    public boolean isEmpty() {
        return isNull();
    }

    public Optional<Boolean> getBooleanValue() {
        return asBoolean();
    }

    public Optional<Integer> getOptionalInt() {
        return asInteger();
    }

    public <T> Optional<T> asType(Class<T> clazz) {
        return asObject(clazz);
    }

    public <T> Optional<T> as(Class<T> clazz) {
        return asObject(clazz);
    }

    public Optional<Boolean> getBoolean() {
        return asBoolean();
    }

    public Optional<Boolean> toOptional() {
        // Despite its name, this returns the boolean reading, not the raw string.
        return asBoolean();
    }

    public Optional<Integer> getInteger() {
        return asInteger();
    }

    public Optional<Integer> getInt() {
        return asInteger();
    }

    public Optional<Integer> asOptionalInt() {
        return asInteger();
    }

    public Optional<Integer> optionalInt() {
        return asInteger();
    }

    public Optional<Long> getLong() {
        return asLong();
    }

    public Optional<Float> getFloat() {
        return asFloat();
    }

    public <T> Optional<T> getObject(Class<T> clazz) {
        return asObject(clazz);
    }

    public <T> Optional<T> toObject(Class<T> clazz) {
        return asObject(clazz);
    }

    @Override public String toString() {
        // A null value and the text "null" print the same way, so this output cannot tell them
        // apart.
        return "StorageValue{" +
               "value='" + value + '\'' +
               '}';
    }
}
