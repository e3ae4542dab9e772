/*
 * Status codes reported as fota_state. from scans the constants in declaration order and returns
 * UNKNOWN for any code with no constant, for example 1, 2 or 9.
 */
package device.sysupdate;

public enum UpdateStatus {
    UNKNOWN(-1),
    EMPTY(0),
    DOWNLOAD_UPDATE(3),
    UPDATE_FOUND(4),
    NO_UPDATE_FOUND(5),
    NO_NETWORK(6),
    VERIFY_FILE(7),
    VERIFY_FILE_FAILURE(8),
    LOW_BATTERY(10),
    NEW_UPDATE_CAN_DOWNLOAD(11),
    DOWNLOAD_OTA_FAILURE(12),
    DOWNLOAD_MCU_FAILURE(13),
    DOWNLOAD_BIOS_FAILURE(14),
    ;

    private final int code;

    UpdateStatus(int code) {
        this.code = code;
    }

    public static UpdateStatus from(int code) {
        for (UpdateStatus each : values()) {
            if (each.code == code) {
                return each;
            }
        }
        return UNKNOWN;
    }
}
