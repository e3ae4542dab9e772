package app.macro;

import app.accounts.ConnectionSettings;

import com.google.inject.Inject;

/**
 * Macro for retrieving the device name
 */
public class DeviceNameMacro extends BaseMacro {

    private final ConnectionSettings deviceInfo;

    /**
     * Constructor
     *
     * @param deviceInfo the device info
     */
    @Inject
    public DeviceNameMacro(final ConnectionSettings deviceInfo) {
        super("devicename");
        this.deviceInfo = deviceInfo;
    }

    @Override
    public String getValue() {
        // An absent name becomes null. BaseMacro turns it into "", and getPathTokens omits the
        // entry.
        return deviceInfo.getDeviceName().orNull();
    }
}
