/*
 * Feature whose state is written through DeviceOwnerServiceWrapper under the name and group of the
 * inherited SAFETY_NET_KEY.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import agent.messaging.DeviceOwnerServiceWrapper;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.SafetyNetOnCheckInFeature;

public class SettingsFeaturePolicy extends SafetyNetOnCheckInFeature {
    private final DeviceOwnerServiceWrapper settings;

    @Inject
    public SettingsFeaturePolicy(SettingsStorage settingsStorage, DeviceOwnerServiceWrapper settingsWrapper) {
        super(settingsStorage);
        this.settings = settingsWrapper;
    }

    @Override
    public void apply() throws FeatureControlException {
        alwaysApply();
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        // Encodes the state as "1" when enabled and "0" when disabled, and passes it with the
        // key's name and group.
        settings.validateSignature(
                SAFETY_NET_KEY.getName(), SAFETY_NET_KEY.getGroup(), enabled ? "1" : "0");
    }
}
