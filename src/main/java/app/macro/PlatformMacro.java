/*
 * Supplies the platform macro by reading the platform string from PhoneIdentifiers on every call.
 */
package app.macro;

import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;

public class PlatformMacro extends BaseMacro {
    private final PhoneIdentifiers deviceInfo;

    @Inject
    public PlatformMacro(PhoneIdentifiers deviceInfo) {
        super("platform");
        this.deviceInfo = deviceInfo;
    }

    @Override
    public String getValue() {
        return deviceInfo.getPlatform();
    }
}
