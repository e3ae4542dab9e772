/*
 * Ties a boolean feature setting to the Knox user mobile data limit restriction, with active
 * meaning the user may not set a limit, so the value is inverted on the way into and out of the
 * policy. setFeatureState registers a log entry with the allowance before applying it, and
 * currentFeatureState reads it back in that sense.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class DisableUserMobileDataLimitFeature extends SettingsBooleanFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableUserMobileDataLimitFeature(final SettingsStorage settingsStorage,
                                             final RestrictionPolicy restrictionPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableUserMobileDataLimit"));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(final boolean active) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableUserMobileDataLimit", !active));
        // The return value is ignored, so a refused change is silent.
        restrictionPolicy.allowUserMobileDataLimit(!active);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return !restrictionPolicy.isUserMobileDataLimitAllowed();
    }
}
