package app.agent2;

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
    public static zh.a_2<DeviceIdType> getEntries() {
        return ENTRIES;
    }

    private static final zh.a_2<DeviceIdType> ENTRIES = zh.b_2.a(values());
}
