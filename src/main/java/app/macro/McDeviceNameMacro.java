package app.macro;

import app.accounts.ConnectionSettings;

import com.google.inject.Inject;

/**
 * Returns the currently assigned device name
 */
public class McDeviceNameMacro extends BaseMacro {
    private final ConnectionSettings deviceInfo;

    /**
     * Constructor
     *
     * @param deviceInfo the device info
     */
    @Inject
    public McDeviceNameMacro(final ConnectionSettings deviceInfo) {
        super("mcdevicename");
        this.deviceInfo = deviceInfo;
    }

    @Override
    public String getValue() {
        // An absent name becomes null. BaseMacro turns it into "", and getPathTokens omits the
        // entry.
        return deviceInfo.getDeviceName().orNull();
    }
}
