/*
 * Maps numeric system event ids to named constants with readable labels. valueOf(int) does the id
 * lookup, and toString returns the label instead of the constant name.
 */
package app.logging;

public enum SystemEventType {
    /**
     * Sentinel returned by valueOf(int) for any id that matches no other constant.
     */
    UNKNOWN                 (-1, "UNKNOWN_TYPE"),
    ADB_INTERACTIVE         (210001, "ADB_SHELL_INTERACTIVE"),
    ADB_COMMAND             (210002, "ADB_SHELL_CMD"),
    SYNC_RECV_FILE          (210003, "SYNC_RECV_FILE"),
    SYNC_SEND_FILE          (210004, "SYNC_SEND_FILE"),
    PROCESS_START           (210005, "APP_PROCESS_START"),
    KEYGUARD_DISMISSED      (210006, "KEYGUARD_DISMISSED"),
    KEYGUARD_AUTH_ATTEMPT   (210007, "KEYGUARD_DISMISS_AUTH_ATTEMPT"),
    KEYGUARD_SECURED        (210008, "KEYGUARD_SECURED");

    private final int systemId;
    private final String readableValue;

    SystemEventType(int systemId, String readableValue) {
        this.systemId = systemId;
        this.readableValue = readableValue;
    }

    private String getReadableValue() {
        return readableValue;
    }

    private int getSystemId() {
        return systemId;
    }

    /**
     * Example: ADB_COMMAND.toString() gives ADB_SHELL_CMD, while name() still gives ADB_COMMAND.
     */
    @Override
    public String toString() {
        return getReadableValue();
    }

    /** Get type for a given (system) id, or UNKNOWN if there is no matching type. This method operates in linear time */
    public static SystemEventType valueOf(int systemId) {
        // Overloads Enum's valueOf(String) and scans values() in order, so 210002 gives
        // ADB_COMMAND and 0 gives UNKNOWN.
        for (SystemEventType systemEventType : values()) {
            if (systemEventType.getSystemId() == systemId) {
                return systemEventType;
            }
        }

        return UNKNOWN;
    }
}
