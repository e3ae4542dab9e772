package maputil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a fixed map from alternating keys and values.
 */
public final class MapBuilder {
    private MapBuilder() {
    }

    /**
     * The map of key1 to value1, key2 to value2, ... in that order; it cannot be changed.
     *
     * @throws IllegalArgumentException if a key has no value
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> fromPairs(final Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("a key without a value");
        }
        final Map<K, V> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return Collections.unmodifiableMap(map);
    }
}
