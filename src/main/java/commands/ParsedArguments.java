/*
 * Splits a raw argument array into key:value pairs and positional values, keeping the original
 * list alongside. Each argument is classified by its first colon. Values and positional entries
 * pass through StringUtils.normalize, but keys do not. All three views are unmodifiable.
 */
package commands;

import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParsedArguments{
    private final List<String> allArguments;

    private final Map<String, String> keyValues;

    private final List<String> positionalArguments;

    public ParsedArguments(String[] arguments){
        // Keeps every argument as given, without normalization, including the key:value ones.
        allArguments=Collections.unmodifiableList(Arrays.asList(arguments));
        Map<String, String> pairs=new HashMap<String, String>();
        List<String> positional=new ArrayList<String>();
        // "key:value" arguments become pairs, everything else is positional
        for (String argument : arguments) {
            int separatorIndex=argument.indexOf(':');
            // An index greater than zero requires a non-empty key, so ":x" is positional. For
            // "a:b:c" the first colon splits, giving key "a" and value "b:c". A repeated key keeps
            // the last value.
            if (separatorIndex>0) {
                String key=argument.substring(0, separatorIndex);
                String value=argument.substring(separatorIndex + 1, argument.length());
                String normalizedValue = StringUtils.normalize(value);
                pairs.put(key, normalizedValue);
            } else {
                positional.add(StringUtils.normalize(argument));
            }
        }

        keyValues=Collections.unmodifiableMap(pairs);
        positionalArguments=Collections.unmodifiableList(positional);
    }

    public List<String> getAllArguments() {
        return allArguments;
    }

    /**
     * Throws IndexOutOfBoundsException when idx falls outside the positional list.
     */
    public String getPositionalArgument(int idx) {
        return positionalArguments.get(idx);
    }

    /**
     * Returns defaultValue when index is at or past the end; with two positionals, index 2 gives
     * the default.
     */
    public String getPositionalArgumentOrDefault(int index, String defaultValue) {
        if (positionalArguments.isEmpty() || index >= positionalArguments.size()) {
            return defaultValue;
        }

        return positionalArguments.get(index);
    }

    public Map<String, String> getKeyValues() {
        return keyValues;
    }

    public List<String> getPositionalArguments() {
        return positionalArguments;
    }
}
