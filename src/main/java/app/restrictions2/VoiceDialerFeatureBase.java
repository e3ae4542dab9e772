/*
 * Fixes the DisableVoiceDialer key for voice dialer features and lets callers read the stored
 * value without touching the device.
 */
package app.restrictions2;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public abstract class VoiceDialerFeatureBase extends SettingsBooleanFeature {
    private static final SettingsKey voiceDialerKey = DeviceFeature.createKey("DisableVoiceDialer");

    protected VoiceDialerFeatureBase(SettingsStorage settingsStorage) {
        super(settingsStorage, voiceDialerKey);
    }

    public Boolean getStoredState() {
        // Returns null when no value is stored, rather than a default, so callers can tell an
        // unset setting from false.
        return getSettingsStorage().get(voiceDialerKey).getBoolean().orNull();
    }

    /**
     * Sets {@link DeviceFeature} state.
     *
     * @param state - to be set.
     * @throws FeatureControlException
     */
    @Override
    public abstract void setFeatureState(boolean state) throws FeatureControlException;
}
