/*
 * Ties the "DisableStopSystemApp" setting to the Knox RestrictionPolicy permission to stop system
 * apps. A true state means stopping is blocked. setFeatureState passes the inverse to
 * allowStopSystemApp, and currentFeatureState negates isStopSystemAppAllowed, so both directions
 * share the same sense.
 */
package app.restrictions2;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class StopSystemAppFeature extends SettingsBooleanFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public StopSystemAppFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableStopSystemApp"));
        this.restrictionPolicy = restrictionPolicy;
    }

    /**
     * For example, enabled=true logs false and calls allowStopSystemApp(false).
     */
    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableStopSystemApp", !enabled));
        restrictionPolicy.allowStopSystemApp(!enabled);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return !restrictionPolicy.isStopSystemAppAllowed();
    }
}
