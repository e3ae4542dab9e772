package util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a map from keys and values written one after the other.
 */
public final class MapFactory {

    private MapFactory() {
    }

    /**
     * Reads pairs as key, value, key, value...; a later pair with an equal key replaces the
     * earlier one. The map keeps the order of the pairs.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> fromPairs(Object... pairs) {
        if (pairs.length % 2 != 0) {
            throw new IllegalArgumentException("Keys and values must come in pairs");
        }
        Map<K, V> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((K) pairs[i], (V) pairs[i + 1]);
        }
        return map;
    }
}
