/*
 * An immutable key-value pair. toString renders it as "(key|value)", which LogRegistry.describe
 * joins together.
 */
package app.logging;

public class LogEntry {
    private final String key;
    private final Object value;

    public LogEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // For example, key "a" with value 5 gives "(a|5)".
        return ("(" + key + "|" + value + ")");
    }
}
