/*
 * Defines string matching modes keyed by integer values, with UNKNOWN (-1) returned for any value
 * that matches no mode.
 */
package app.catalog;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum StringMatchMode {
    UNKNOWN(-1),
    EQUALS(1),
    CONTAINS(2),
    STARTS_WITH(3),
    ENDS_WITH(4);

    private final int value;

    StringMatchMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        public final StringMatchMode fromValue(int value) {
            StringMatchMode found = null;
            for (StringMatchMode mode : StringMatchMode.getEntries()) {
                if (mode.getValue() == value) {
                    found = mode;
                    break;
                }
            }
            // For example, 2 gives CONTAINS, while 0 or 5 give UNKNOWN. A value of -1 also gives
            // UNKNOWN, by direct match.
            return found == null ? UNKNOWN : found;
        }
    }

    private static final EnumEntries<StringMatchMode> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<StringMatchMode> getEntries() {
        return ENTRIES;
    }
}
