package app.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Static registry of log entries keyed by name. Entries are only kept in instrumentation mode.
 */
public final class LogRegistry {

    private LogRegistry() { }

    private static boolean instrumentation;
    /**
     * Adding an entry with an existing key replaces the old entry.
     */
    private static Map<String, LogEntry> entries = new HashMap<>();

    public static synchronized void clear() {
        entries.clear();
    }


    public static synchronized LogEntry get(String key) {
        return entries.get(key);
    }

    /**
     * Entries come out in HashMap order, which is not insertion order. For example: (a|1) | -
     * Instrumentation.
     */
    public static synchronized String describe() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, LogEntry> entry : entries.entrySet()) {
            result.append(entry.getValue()).append(" | ");
        }
        result.append(instrumentation ? "- Instrumentation" : "- Production");
        return result.toString();
    }


    /**
     * Puts the registry in production or instrumentation state.
     *
     * @param instrumentation if false, registered entries are ignored
     */
    public static synchronized void setInstrumentation(boolean instrumentation) {
        // Turning instrumentation off does not remove entries already registered; clear does that.
        LogRegistry.instrumentation = instrumentation;
    }

    public static synchronized void register(LogEntry entry) {
        // In production mode, entries are dropped silently.
        if (!instrumentation) return;
        entries.put(entry.getKey(), entry);
    }

}
