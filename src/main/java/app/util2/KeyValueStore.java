/*
 * Holds mixed-type values (String, Integer, Boolean, Character, Long, Short or any object) in
 * insertion order and converts them to and from text. parse runs the text through
 * KeyValueParser.split, which keeps quoted semicolons inside one piece, and then splits each piece
 * at its first "=". The typed find and get readers convert between numbers, characters and numeric
 * strings. serializeWith writes quoted key=value pairs. toDelimitedString and toColonString write
 * unquoted, Unicode-escaped text, which toPairs reads back.
 */
package app.util2;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static app.util2.KeyValueParser.COLON;
import static app.util2.KeyValueParser.EQUALS;
import static app.util2.KeyValueParser.PIPE;
import static app.util2.KeyValueParser.SEMICOLON;

/**
 * Represents an ordered collection of key-value pairs that can be parsed from
 * and serialized to delimited strings.
 */
public class KeyValueStore {
    /**
     * Insertion order fixes the order of keys(), of every serializer and of getStringIgnoreCase's
     * first match. Putting an existing key again keeps its original position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * At most two parts, so only the first "=" separates key from value, and "a=b=c" gives the
     * value "b=c".
     */
    private static final int SPLIT_LIMIT = 2;
    /**
     * A quoted value must be longer than two characters to be unquoted, so `x` becomes x while a
     * bare pair of quotes is kept as it is.
     */
    private static final int MAX_PAIR_SIZE = 2;

    /**
     * Used only when serializing and when configuring the escaper. Parsing recognises both
     * backtick and double quote whatever this is.
     */
    private final String quoteMark;

    private static boolean isWrappedBy(String value, String wrapper) {
        return value.startsWith(wrapper) && value.endsWith(wrapper);
    }

    /**
     * A value with the same backtick or double quote at both ends is stored without them and is
     * never tried as a number, so a quoted 42 stays a String. Other values become Integer when
     * ParseUtils.parseInt yields one, and otherwise stay as the raw string.
     */
    private void parseEntry(String key, String value) {
        int length = value.length();
        if ((isWrappedBy(value, "`") || isWrappedBy(value, "\"")) && length > MAX_PAIR_SIZE) {
            putString(key, value.substring(1, length - 1));
        } else {
            Optional<Integer> intValue = ParseUtils.parseInt(value);
            if (intValue.isPresent())
                putInteger(key, intValue.get());
            else
                putString(key, value);
        }
    }

    /**
     * Writes key, kvDelimiter, value and pairsDelimiter, so the last entry also ends with a
     * delimiter. Booleans come out as true/false here, not 1/0 as in serializeWith. Any value
     * other than String or Boolean is written in its plain string form.
     */
    private static void appendEntry(
            StringBuilder buffer,
            StringEscaper escaper,
            Map.Entry<String, Object> entry,
            String kvDelimiter,
            String pairsDelimiter) {
        String key = entry.getKey();
        Object value = entry.getValue();
        buffer.append(escaper.escape(key))
                .append(kvDelimiter);
        if (value instanceof String) {
            buffer.append(escaper.escape((String) value));
        } else if (value instanceof Boolean) {
            buffer.append(value);
        } else {
            buffer.append(value);
        }
        buffer.append(pairsDelimiter);
    }

    /**
     * Text that does not parse becomes 0, so the string branches of the readers return 0, or false
     * in getBoolean, for text such as "abc" instead of null or the default.
     */
    private static long parseLong(String val) {
        return ParseUtils.parseLong(val).or(0L);
    }

    public KeyValueStore() {
        this.quoteMark = "\"";
    }

    public KeyValueStore(char quoteMark) {
        this.quoteMark = String.valueOf(quoteMark);
    }

    public KeyValueStore(String valuesString) {
        this();
        this.parse(valuesString);
    }
    public KeyValueStore(String valuesString, char quoteMark) {
        this(quoteMark);
        this.parse(valuesString);
    }
    /**
     * Goes through putString, so pairs with a null key or value are skipped. A later duplicate key
     * overwrites the earlier value.
     */
    public KeyValueStore(List<KeyValue> keyValues) {
        this();
        for (KeyValue kv : keyValues) {
            this.putString(kv.getKey(),kv.getValue());
        }
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    /**
     * Example: "a=1;b=`x;y`;c" yields the pieces a=1, b=`x;y` and c. The piece c has no "=" and is
     * dropped, b is stored as x;y, and a is stored through parseEntry.
     */
    public void parse(String valuesString) {
        clear();
        for (final String kv : KeyValueParser.split(valuesString)) {
            final String[] parts = kv.split(EQUALS, SPLIT_LIMIT);
            String key = parts[0];
            if(StringUtils.isEmpty(key) || parts.length < SPLIT_LIMIT)
                continue;
            String value = parts[1];
            parseEntry(key, value);
        }
    }

    public void clear() {
        values.clear();
    }

    /**
     * A Number is tested through intValue, so 0.5 gives false. A missing key or any type not
     * listed gives defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        if (value != null) {
            if (value instanceof Boolean)
                return (Boolean) value;
            else if (value instanceof Number)
                return ((Number) value).intValue() != 0;
            else if (value instanceof Character)
                return ((Character) value) != 0;
            else if (value instanceof String)
                return parseLong((String) value) != 0;
        }
        return defaultValue;
    }

    /**
     * Numbers and characters are cast to byte, keeping the low eight bits, so 300 becomes 44.
     * Other types give null.
     */
    public Byte findByte(String key) {
        Object value = values.get(key);
        if (value == null)
            return null;
        if (value instanceof Number)
            return ((Number) value).byteValue();
        if (value instanceof Character)
            return (byte) (((Character) value)).charValue();
        if (value instanceof String)
            return (byte) parseLong((String) value);
        return null;
    }

    public Character findCharacter(String key) {
        Object value = values.get(key);
        if (value == null)
            return null;
        if (value instanceof Character)
            return (Character) value;
        return null;
    }

    public int entryCount() {
        return values.size();
    }

    @Override
    public String toString() {
        return this.serialize();
    }

    /**
     * Returns the backing map itself, so changes made through it change the store.
     */
    public Map<String, Object> getMap() {
        return values;
    }

    /**
     * A stored Boolean also gives defaultValue, because findInt returns null for it.
     */
    public int getInt(String key, int defaultValue) {
        Preconditions2.checkNotEmpty(key, "key parameter can't be null or empty.");
        Integer val = findInt(key);
        return val != null ? val : defaultValue;
    }

    /**
     * The long parse result is cast to int, so a string outside int range wraps.
     */
    public Integer findInt(String key) {
        Preconditions2.checkNotEmpty(key, "key parameter can't be null or empty.");
        final Object value = values.get(key);
        if (value == null)
            return null;
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof Character)
            return (int) ((Character) value);
        if (value instanceof String)
            return (int) parseLong((String) value);
        return null;
    }

    public Long findLong(String key) {
        Object value = values.get(key);
        if (value == null)
            return null;
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof Character)
            return (long) ((Character) value).charValue();
        if (value instanceof String)
            return parseLong((String) value);
        return null;
    }

    public long getLong(String key, long defaultValue) {
        Long val = findLong(key);
        return val != null ? val : defaultValue;
    }

    public Short findShort(String key) {
        Object value = values.get(key);
        if (value == null)
            return null;
        if (value instanceof Number)
            return ((Number) value).shortValue();
        if (value instanceof Character)
            return (short) (((Character) value)).charValue();
        if (value instanceof String)
            return (short) parseLong((String) value);
        return null;
    }

    /**
     * Non-string values come back through String.valueOf, so Integer 5 gives "5". Only a missing
     * key or a null value gives null.
     */
    public String getString(String key) {
        Object value = values.get(key);
        if (value instanceof String)
            return (String) value;
        if(value==null)
            return null;
        else
            return String.valueOf(value);
    }

    /**
     * Ignoring case of the key
     *
     * @param key to look for ignoring its case
     * @return first found value
     */
    public String getStringIgnoreCase(String key) {
        // Scans in insertion order, so when keys differ only by case, such as Name and NAME, the
        // first inserted wins.
        for (String existingKey : values.keySet()) {
            if (existingKey.compareToIgnoreCase(key) == 0) {
                return getString(existingKey);
            }
        }
        return null;
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    public Set<String> keys() {
        return values.keySet();
    }

    public List<String> keysWithPrefix(String matchingPrefix) {
        List<String> list = new ArrayList<>();
        Set<String> keys = values.keySet();
        for (String key : keys) {
            if (key.startsWith(matchingPrefix)) {
                list.add(key);
            }
        }
        return list;
    }

    /**
     * Copies through putObject, overwriting shared keys and keeping null values and non-string
     * types, unlike putString.
     */
    public void putAllFrom(KeyValueStore keyValueStore) {
        Set<Map.Entry<String, Object>> entrySet = keyValueStore.getMap().entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            putObject(entry.getKey(), entry.getValue());
        }
    }

    public Object remove(String key) {
        return values.remove(key);
    }

    public String serialize() {
        return this.serializeWithSeparator(SEMICOLON);
    }

    public String serializeWithEscaper(StringEscaper escaper) {
        return this.serializeWith(SEMICOLON, escaper);
    }

    public String serializeWithSeparator(String separator) {
        return serializeWith(separator, Escapers.DEFAULT);
    }

    /**
     * Adds the separator and this store's quote mark to the escaper's escapes before writing. For
     * a UnicodeEscaper this replaces its escape list, and the change stays on that escaper object.
     */
    public String serializeWith(String separator, StringEscaper escaper) {
        final StringBuilder buffer = new StringBuilder();
        escaper.setEscapes(separator, quoteMark);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            final Object entryValue = entry.getValue();
            String key = escaper.escape(entry.getKey());
            // A key that escapes to an empty string is written as its value alone, with no "=" and
            // no quotes.
            if (key.length() == 0) {
                buffer.append(escaper.escapeObject(entryValue));
            } else {
                buffer.append(key)
                        .append(EQUALS);
                if (entryValue instanceof String) {
                    buffer.append(this.quoteMark)
                            .append(escaper.escape((String) entryValue))
                            .append(this.quoteMark);
                } else if (entryValue instanceof Boolean) {
                    boolean value = ((Boolean) entryValue).booleanValue();
                    // Booleans are written as 1 and 0, which parse later treats like any other
                    // unquoted value.
                    buffer.append(value ? '1' : '0');
                } else {
                    buffer.append(escaper.escapeObject(entryValue));
                }
            }
            // Every entry, the last one included, is followed by the separator, for example
            // a="x";n=5;b=1; when escaping leaves these characters alone.
            buffer.append(separator);
        }
        return buffer.toString();
    }

    public int size() {
        return values.size();
    }

    /**
     * Works on the delimited text (key=value; without quote marks, so a="x" gives value "x").
     * Pieces without '=' are dropped.
     */
    public List<KeyValue> toPairs() {
        final List<KeyValue> pairs = new ArrayList<>();
        for (String piece : StringUtils.split(this.toDelimitedString(), SEMICOLON)) {
            piece = piece.trim();
            // toDelimitedString escapes every "=" and ";" inside keys and string values, so the
            // first "=" in a piece is the one appendEntry wrote.
            int seperator = piece.indexOf(EQUALS.charAt(0));
            if (seperator != -1) {
                String key = piece.substring(0, seperator);
                String val = piece.substring(seperator + 1, piece.length());
                pairs.add(new KeyValue(key, val));
            }
        }
        return pairs;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putCharacter(String key, Character value) {
        values.put(key, value);
    }

    public void putInteger(String key, Integer value) {
        values.put(key, value);
    }

    public void putObject(String key, Object value) {
        values.put(key, value);
    }

    public void putLong(String key, Long value) { values.put(key, value); }

    public void putShort(String key, Short value) {
        values.put(key, value);
    }

    /**
     * Ignores a null key or value and leaves any existing entry unchanged. The other put methods
     * store whatever they are given.
     */
    public void putString(String key, String value) {
        if (key == null || value == null)
            return;
        values.put(key, value);
    }

    public void putAll(KeyValueStore keyValueStore) {
        values.putAll(keyValueStore.getMap());
    }

    /**
     * The UnicodeEscaper here escapes backslash, "=", "|" and ";" inside keys and string values.
     */
    public String toDelimitedString() {
        StringBuilder strBuilder = new StringBuilder();
        Map<String, Object> map = getMap();
        StringEscaper escaper = new StringEscaper.UnicodeEscaper();
        escaper.setEscapes(PIPE, SEMICOLON);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            appendEntry(strBuilder, escaper, entry, EQUALS, SEMICOLON);
        }
        return strBuilder.toString();
    }

    /**
     * Writes key:value| pairs and escapes backslash, "=", "|" and ":".
     */
    public String toColonString() {
        StringBuilder strBuilder = new StringBuilder();
        Map<String, Object> map = getMap();
        StringEscaper escaper = new StringEscaper.UnicodeEscaper();
        escaper.setEscapes(PIPE, COLON);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            appendEntry(strBuilder, escaper, entry, COLON, PIPE);
        }
        return strBuilder.toString();
    }
    /**
     * This class represents a key-value tuple
     *
     */
    public static class KeyValue {

        private final String key;

        private final String value;

        public KeyValue(String key, String value) {
            super();
            this.key = key;
            this.value = value;
        }

        /**
         * the key
         *
         * @return the key
         */
        public String getKey() {
            return key;
        }

        /**
         * the value
         *
         * @return the value
         */
        public String getValue() {
            return value;
        }

    }
}
