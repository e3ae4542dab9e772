package maps;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a map around: each value becomes the key of the entry that held it.
 */
public final class MapInverter {

    private MapInverter() {
    }

    /**
     * The values must be distinct; a repeated value is refused, since one of its keys would be lost.
     */
    public static <K, V> Map<V, K> invert(Map<K, V> map) {
        Map<V, K> inverted = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (inverted.put(entry.getValue(), entry.getKey()) != null) {
                throw new IllegalArgumentException("Value is not unique: " + entry.getValue());
            }
        }
        return inverted;
    }
}
