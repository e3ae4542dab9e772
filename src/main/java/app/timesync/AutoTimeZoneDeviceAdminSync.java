/*
 * Device-policy time sync variant that switches automatic time zone detection with
 * DevicePolicyManager.setAutoTimeZoneEnabled instead of the base class's global setting write.
 * Setting the time and the zone is inherited unchanged.
 */
package app.timesync;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

public class AutoTimeZoneDeviceAdminSync extends DevicePolicyTimeSync {

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    AutoTimeZoneDeviceAdminSync(
            final TimeSyncConfig timeSyncSettings,
            @FeatureMap final Map<String, TimeSettingFeature> timeSyncFeatures,
            @Admin final ComponentName adminComponent,
            final DevicePolicyManager devicePolicyManager,
            final SecureSettingsManager secureSettings) {
        super(timeSyncSettings, timeSyncFeatures, adminComponent, devicePolicyManager, secureSettings);
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public boolean setAutoTimeZone(boolean value) {
        // Always reports success, because the policy call returns no status to check.
        devicePolicyManager.setAutoTimeZoneEnabled(adminComponent, value);
        return true;
    }
}
