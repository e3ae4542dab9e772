package app.macro;

import device.snapshot.PersonalizedDeviceNameItem;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

/**
 * Represents the personalized device name macro
 */
@Singleton
public class PersonalizedDeviceNameMacro extends BaseMacro {

    private final SecureSettingsManager secureSettings;
    private final PersonalizedDeviceNameItem deviceNameProvider;

    /**
     * Default constructor.
     *
     * @param secureSettings     Required for secure settings access
     * @param deviceNameProvider Required for device name access
     */
    @Inject
    public PersonalizedDeviceNameMacro(final SecureSettingsManager secureSettings,
                                       final PersonalizedDeviceNameItem deviceNameProvider) {
        super("personalized_device_name");

        this.secureSettings = secureSettings;
        this.deviceNameProvider = deviceNameProvider;
    }

    @Override
    public String getValue() {
        // Read on every expansion through secure settings. Being a singleton caches nothing here.
        final String deviceName = deviceNameProvider.readDeviceName(secureSettings);
        // Unlike the other name macros, a missing name expands to the fixed text "NO DEVICE NAME".
        return deviceName == null ? "NO DEVICE NAME" : deviceName;
    }
}
