package net.quaritor.mobicontrol.services.profile.data;

/**
 * Enumeration class to specify the status of one configuration (payload) of a device profile.
 */
public enum DevicePayloadStatus {

    UNSPECIFIED("Unspecified"),

    INSTALL_PENDING("InstallPending"),

    DELIVERED("Delivered"),

    INSTALLED("Installed"),

    INSTALL_FAILED("InstallFailed"),

    INSTALL_FAILING("InstallFailing"),

    DIAGNOSING("Diagnosing"),

    DISABLED("Disabled"),

    IGNORED("Ignored"),

    UNINSTALL_PENDING("UninstallPending"),

    UNINSTALLED("Uninstalled"),

    UNINSTALL_FAILED("UninstallFailed");

    /**
     * The exact wire text.
     */
    private final String value;

    DevicePayloadStatus(final String v) {
        value = v;
    }

    /**
     * The status of the given wire text; unknown text throws IllegalArgumentException.
     */
    public static DevicePayloadStatus fromValue(final String v) {
        if (v != null) {
            for (DevicePayloadStatus c : DevicePayloadStatus.values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
        }
        throw new IllegalArgumentException(v);
    }

    public String value() {
        return value;
    }
}
