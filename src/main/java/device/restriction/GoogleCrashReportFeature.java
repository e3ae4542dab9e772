/*
 * Blocks or allows Google crash reporting through the Knox restriction policy. The stored disable
 * flag is inverted into allowGoogleCrashReport and inverted back on read. Neither method catches
 * exceptions.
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

/**
 * Controls Google Crash Report feature restrictions.
 */
public class GoogleCrashReportFeature extends SettingsBooleanFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    GoogleCrashReportFeature(final SettingsStorage profileSettings, final RestrictionPolicy restrictionPolicy) {
        super(profileSettings,DeviceFeature.createKey("DisableGoogleCrashReport"));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(boolean disable) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableGoogleCrashReport", !disable));
        // The boolean returned by the policy is ignored, so a refused change goes unnoticed here.
        restrictionPolicy.allowGoogleCrashReport(!disable);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return !restrictionPolicy.isGoogleCrashReportAllowed();
    }
}
