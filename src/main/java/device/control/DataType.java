/*
 * Enum of three data kinds, each carrying a short path-like suffix that getType returns.
 */
package device.control;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DataType {
    TEXT("/t"),
    MEDIA("/m"),
    DATABASE("/d");

    private final String type;

    public static EnumEntries<DataType> getEntries() {
        return ENTRIES;
    }

    /**
     * Built from values() when the class initializes, after the constants exist, so the list keeps
     * declaration order.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public final String getType() {
        return this.type;
    }

    DataType(String type) {
        this.type = type;
    }

}
