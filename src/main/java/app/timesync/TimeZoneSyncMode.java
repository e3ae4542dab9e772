package app.timesync;

public enum TimeZoneSyncMode {
    UNKNOWN(0),
    /**
     * The ids are 0, 2 and 4. A stored 1 or 3 therefore maps to UNKNOWN.
     */
    SYNC_TIME_ZONE_DS(2),
    SYNC_TIME_ZONE_SNTP(4);

    private final int id;

    TimeZoneSyncMode(int id) {
        this.id = id;
    }

    /**
     * Converts integer to TimeZoneSyncMode.
     *
     * @param id the integer representation of the time zone sync mode
     * @return the corresponding TimeZoneSyncMode value, or UNKNOWN if none matches.
     */
    public static TimeZoneSyncMode fromInt(int id) {
        for (TimeZoneSyncMode state : TimeZoneSyncMode.values()) {
            if (state.id == id) {
                return state;
            }
        }

        return UNKNOWN;
    }

    /**
     * Gets the integer representation of this enum.
     *
     * @return the integer representation of this enum.
     */
    public int toInt() {
        return this.id;
    }
}
