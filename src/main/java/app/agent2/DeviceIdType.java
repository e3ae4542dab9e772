package app.agent2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Declaration order fixes ordinal() and the order returned by values(). Reordering changes both.
 */
public enum DeviceIdType {
    IMEI,
    MEID,
    DEVICE_ID;

    /**
     * Returns the entries backed by this enum type's constants array.
     */
    public static EnumEntries<DeviceIdType> getEntries() {
        return ENTRIES;
    }

    private static final EnumEntries<DeviceIdType> ENTRIES = EnumEntriesKt.enumEntries(values());
}
