/*
 * Static helpers that turn argument arrays into trimmed queues and parse integers with a fallback.
 */
package app.enrollment5;

import java.util.LinkedList;
import java.util.Queue;

public final class QueueUtils {
    private QueueUtils() {
        // util class
    }

    /**
     * Builds a new LinkedList on each call, keeping the array order and trimming each element, so
     * the elements must not be null.
     */
    public static Queue<String> toQueue(final String[] args) {
        final Queue<String> argsQueue = new LinkedList<String>();

        for (final String arg : args) {
            argsQueue.add(arg.trim());
        }

        return argsQueue;
    }

    /**
     * For example, "12" gives 12, while "abc" or null gives defaultValue, because Integer.parseInt
     * throws NumberFormatException for both.
     */
    public static int parseIntOrDefault(final String value, final int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException ignored) {
            return defaultValue;
        }
    }
}
