/*
 * Expands the %deviceid% token, matched in any case, to the device ID held by the connection
 * settings.
 */
package app.macro;

import app.accounts.ConnectionSettings;

import com.google.common.base.Optional;
import com.google.inject.Inject;

/**
 * Macro for retrieving the device ID
 */
public class DeviceIdMacro extends BaseMacro {
    private final ConnectionSettings deviceInfo;

    /**
     * Constructor
     *
     * @param deviceInfo the device info
     */
    @Inject
    DeviceIdMacro(final ConnectionSettings deviceInfo) {
        super("deviceid");
        this.deviceInfo = deviceInfo;
    }

    @Override
    public String getValue() {
        Optional<String> deviceId = deviceInfo.getDeviceId();
        // An absent ID becomes "N/A" rather than an empty string, so the token is never simply
        // removed from the text.
        return deviceId.isPresent() ? deviceId.get() : "N/A";
    }
}
