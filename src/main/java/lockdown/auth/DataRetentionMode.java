/*
 * Defines five data retention modes, each tied to a fixed integer code. The Companion lookup turns
 * a code back into its mode and falls back to NONE for any code that matches no mode.
 */
package lockdown.auth;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DataRetentionMode {
    NONE (0),
    CLEAR_ALL (1),
    CLEAR_SELECTED (2),
    RETAIN_ALL (3),
    RETAIN_SELECTED (4);

    private static final kotlin.enums.EnumEntries<DataRetentionMode> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    DataRetentionMode(int value) {
        this.value = value;
    }

    private final int value;

    public static kotlin.enums.EnumEntries<DataRetentionMode> getEntries() {
        return $ENTRIES;
    }

    public int getValue() {
        return value;
    }

    public static final class Companion {
        /**
         * Scans the entries in declaration order and returns the first mode with a matching code.
         * For example, fromValue(2) gives CLEAR_SELECTED, while fromValue(7) or a negative code
         * gives NONE.
         */
        public DataRetentionMode fromValue(int value) {
            for (var mode : DataRetentionMode.getEntries()) {
                if (mode.getValue() == value)
                    return mode;
            }

            return NONE;
        }
    }
    public static final Companion Companion = new Companion();
}
