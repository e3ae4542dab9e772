package app.util;

import android.util.SparseArray;

/**
 * Builds a {@link SparseArray} from key and value pairs given in a row: key, value, key, value.
 */
public final class SparseArrayBuilder {

    private SparseArrayBuilder() {
    }

    @SuppressWarnings("unchecked")
    public static <T> SparseArray<T> of(final Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Keys and values must come in pairs");
        }
        final SparseArray<T> array = new SparseArray<>(keysAndValues.length / 2);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            array.put((Integer) keysAndValues[i], (T) keysAndValues[i + 1]);
        }
        return array;
    }

    public static <T> SparseArray<T> build(final Object... keysAndValues) {
        return of(keysAndValues);
    }

    public static <T> SparseArray<T> create(final Object... keysAndValues) {
        return of(keysAndValues);
    }
}
