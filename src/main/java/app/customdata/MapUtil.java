/*
 * Builds an immutable map from exactly four key-value pairs; Map.ofEntries rejects duplicate keys
 * and nulls. The raw return type leaves callers to assign it to a typed map.
 */
package app.customdata;

import java.util.AbstractMap;
import java.util.Map;

/**
 * This class provides utility functionality for {@link Map} operations.
 */

public final class MapUtil {
    public static Map mapOf(Object key1, Object value1, Object key2, Object value2, Object key3, Object value3, Object key4, Object value4) {
        Map.Entry[] entries = {new AbstractMap.SimpleEntry(key1, value1), new AbstractMap.SimpleEntry(key2, value2), new AbstractMap.SimpleEntry(key3, value3), new AbstractMap.SimpleEntry(key4, value4)};
        return Map.ofEntries(new Map.Entry[]{entries[0], entries[1], entries[2], entries[3]});
    }
}
