/*
 * Boolean device feature under the key "EnableForegroundService" that drives the injected
 * controller through the base class, but only passes a state change on while a DFC setting is
 * stored in ForegroundServiceSettingStore.
 */
package foregroundservice;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;

/**
 * Foreground service toggle feature that enables/disables the agent foreground service
 */
public class EnableForegroundServiceFeature extends ForegroundServiceFeatureBase {

    private static final String FEATURE_KEY = "EnableForegroundService";

    private final ForegroundServiceSettingStore featureSettings;

    @Inject
    public EnableForegroundServiceFeature(final SettingsStorage settingsStorage, ForegroundServiceController controller,
                                   final ForegroundServiceSettingStore featureSettings) {

        // Both the default feature state and the default lock state are false.
        super(settingsStorage, controller, DeviceFeature.createKey(FEATURE_KEY), false, false);
        this.featureSettings = featureSettings;
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        // With no DFC value stored the change is dropped, so the controller is not touched through
        // this feature path.
        if (featureSettings.hasDfcSetting()) {
            super.setFeatureState(enabled);
        }
    }
}
