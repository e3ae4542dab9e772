package roamingsync;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.policies.AutoSyncPolicy;

/**
 * The DisableRoamingSyncing step of DisableRoamingSyncModule (the device's own auto-sync, as the
 * Samsung and galmerio steps of the same key drive their vendor's roaming sync): on, the auto-sync
 * policy disallows sync while roaming.
 */
public class RoamingSyncFeature extends SettingsBooleanFeature {
    private final AutoSyncPolicy policy;

    @Inject
    public RoamingSyncFeature(SettingsStorage settingsStorage, AutoSyncPolicy policy) {
        super(settingsStorage, DeviceFeature.createKey("DisableRoamingSyncing"));
        this.policy = policy;
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        policy.setEnabled(!enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        return !policy.isConfigured();
    }
}
