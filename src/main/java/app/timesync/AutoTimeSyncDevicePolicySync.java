/*
 * Device-policy time sync that also switches automatic time and automatic time zone through
 * DevicePolicyManager. An explicit setTime or setTimeZone first turns off the matching automatic
 * policy and then delegates to the parent chain, so the value given by hand stays in place.
 * resetSyncOptions replaces the parent's feature loop with two policy calls.
 */
package app.timesync;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class AutoTimeSyncDevicePolicySync extends AutoTimeZoneDeviceAdminSync {

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;
    /**
     * Read only in resetSyncOptions, for the stored auto time sync choice.
     */
    private final SettingsStorage settings;

    @Inject
    AutoTimeSyncDevicePolicySync(
            final SettingsStorage settings,
            final TimeSyncConfig timeSyncSettings,
            @FeatureMap final Map<String,
            TimeSettingFeature> timeSyncFeatures,
            @Admin final ComponentName adminComponent,
            final DevicePolicyManager devicePolicyManager,
            final SecureSettingsManager secureSettings
    ) {
        super(timeSyncSettings, timeSyncFeatures, adminComponent, devicePolicyManager, secureSettings);
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.settings = settings;
    }

    @Override
    public void resetSyncOptions(final boolean state) {
        // Inverted mapping: state true turns automatic time off and false turns it on.
        devicePolicyManager.setAutoTimeEnabled(adminComponent, !state);
        if (state) {
            // When state is true, automatic time zone follows the "Info"/"AutoTimeSync" value, and
            // defaults to true when that key yields no boolean. When state is false, the time zone
            // policy is left as it is.
            boolean userSetValue = settings.get(SettingsKey.of("Info", "AutoTimeSync")).asBoolean().or(Boolean.TRUE);
            devicePolicyManager.setAutoTimeZoneEnabled(adminComponent, userSetValue);
        }
    }

    @Override
    public boolean setTimeZone(final String timeZone) {
        // Automatic time zone is disabled before the write; the parent then normalises the ID with
        // toValidTimeZoneId and sets it.
        devicePolicyManager.setAutoTimeZoneEnabled(adminComponent, false);
        return super.setTimeZone(timeZone);
    }

    @Override
    public boolean setTime(long time) {
        devicePolicyManager.setAutoTimeEnabled(adminComponent, false);
        return super.setTime(time);
    }
}
