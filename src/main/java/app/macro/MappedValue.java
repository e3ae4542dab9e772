package app.macro;

import java.util.Map;

public interface MappedValue {
    /**
     * Returns a resolved value according to a given data map.
     *
     * @param mappedValues Map of possible key-value pairs to apply
     * @return resolved value. If nothing could be found in a map, <code>null</code> should be returned.
     */
    String resolve(Map<String, String> mappedValues);

    /**
     * Names the mapping. Resolvers use it in their error messages.
     */
    String getName();
}
