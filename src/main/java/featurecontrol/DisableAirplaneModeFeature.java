/*
 * Broadcast-driven feature that keeps airplane mode off while DisableAirplaneMode is active.
 * Setting the state picks an AirplaneModeState and runs it through the setter. Reading the state
 * combines the secure setting with the helper's active flag.
 */
package featurecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverDeviceFeatureHelper;
import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverFeature;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import app.settings.SettingsStorage;

import app.featurecontrol.FeatureControlException;

public class DisableAirplaneModeFeature extends BroadcastReceiverFeature {

    private final AirplaneModeSetter airplaneModeSetter;
    private final SecureSettingsManager secureSettings;

    @Inject
    public DisableAirplaneModeFeature(final SettingsStorage settingsStorage,
                                      final AirplaneModeSetter airplaneModeSetter,
                                      final SecureSettingsManager secureSettings,
                                      final BroadcastReceiverDeviceFeatureHelper broadcastReceiverDeviceFeatureHelper) {
        // Passes the airplane mode broadcast action and the DisableAirplaneMode key to the base
        // feature.
        super(settingsStorage, "android.intent.action.AIRPLANE_MODE", "DisableAirplaneMode", broadcastReceiverDeviceFeatureHelper);
        this.airplaneModeSetter = airplaneModeSetter;
        this.secureSettings = secureSettings;
    }

    @Override
    protected void setFeatureState(final boolean isDisabled) throws FeatureControlException {
        final AirplaneModeState airplaneModeState = AirplaneModeState.getFromBoolean(isDisabled);
        // For isDisabled false, the NOT_IMPOSED state does nothing, so airplane mode is left as it
        // is rather than switched on.
        airplaneModeState.execute(airplaneModeSetter);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // Reports true only if airplane mode is off and the helper is active; airplane mode off
        // with an inactive helper gives false.
        return AirplaneModeState.OFF.isCurrentState(secureSettings) &&
                isHelperActive();
    }
}
