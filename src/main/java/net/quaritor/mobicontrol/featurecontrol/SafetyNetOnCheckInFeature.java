/*
 * A boolean feature whose state lives only in settings: EnableSafetyNetOnCheckIn defaults to true,
 * and applying it changes nothing on the device.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class SafetyNetOnCheckInFeature extends SettingsBooleanFeature {
    protected static final SettingsKey SAFETY_NET_KEY = DeviceFeature.createKey("EnableSafetyNetOnCheckIn");

    @Inject
    public SafetyNetOnCheckInFeature(SettingsStorage settingsStorage) {
        super(settingsStorage, SAFETY_NET_KEY, true);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return getSettingsStorage().getValue(SAFETY_NET_KEY).asBoolean().or(true);
    }

    @Override
    protected void setFeatureState(boolean apply) throws FeatureControlException {
        // nop
    }
}
