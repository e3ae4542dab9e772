/*
 * Drives a boolean, settings-backed feature through a BroadcastReceiverDeviceFeatureHelper. The
 * constructor gives the helper the feature name. Each state change hands the helper this feature,
 * then registers it for the stored action when enabling or unregisters it when disabling, and then
 * continues with the parent's state change.
 */
package net.quaritor.mobicontrol.featurecontrol;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

public abstract class BroadcastReceiverFeature extends SettingsBooleanFeature {
    private final BroadcastReceiverDeviceFeatureHelper helper;
    private final String action;

    protected BroadcastReceiverFeature(final SettingsStorage settingsStorage, final String action,
                                    final String name, final BroadcastReceiverDeviceFeatureHelper helper) {
        super(settingsStorage, DeviceFeature.createKey(name));
        this.action = action;
        this.helper = helper;
        helper.setFeatureName(name);
    }

    protected final boolean isHelperActive() {
        return helper.isRegistered();
    }

    @Override
    protected void changeFeatureState(final Boolean enable) throws FeatureControlException {
        helper.setDeviceFeature(this);
        if (enable) {
            helper.register(action);
        } else {
            helper.unregister();
        }
        super.changeFeatureState(enable);
    }
}
