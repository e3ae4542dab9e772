/*
 * Reset kinds, each paired with the one-letter parameter name that getParamName returns, for
 * example "w" for WIPE_DEVICE.
 */
package device.control;

public enum ResetType {
    HARD_RESET("h"),
    SOFT_RESET("s"),
    WIPE_DEVICE("w"),
    WIPE_DEVICE_AND_EXTERNAL_STORAGE("e"),
    BYPASS_FACTORY_DATA_RESET_PROTECTION("p"),
    FORCE_FACTORY_RESET("f");

    private final String type;

    ResetType(final String type) {
        this.type = type;
    }

    /**
     * Package-private, so only code in device.control can read the letter.
     */
    String getParamName() {
        return type;
    }
}
