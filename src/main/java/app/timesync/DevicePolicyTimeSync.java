/*
 * Time sync manager that sets the clock and the time zone through DevicePolicyManager as the
 * injected admin component, returning the platform's boolean result. Zone strings go through
 * toValidTimeZoneId first, so an ID the platform does not list becomes a same-offset zone without
 * daylight saving time.
 */
package app.timesync;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.util.Date;
import java.util.Map;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevicePolicyTimeSync extends BaseTimeSyncManager {

    private static final Logger log = LoggerFactory.getLogger(DevicePolicyTimeSync.class);
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    DevicePolicyTimeSync(
            final TimeSyncConfig timeSyncSettings, @FeatureMap final Map<String,
            TimeSettingFeature> timeSyncFeatures,
            @Admin final ComponentName adminComponent,
            final DevicePolicyManager devicePolicyManager,
            final SecureSettingsManager secureSettings
    ) {
       super(timeSyncSettings, timeSyncFeatures, secureSettings);
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    @SuppressLint("VisibleForTests")
    public boolean setTimeZone(String timeZone) {
        return devicePolicyManager.setTimeZone(adminComponent, toValidTimeZoneId(timeZone));
    }

    @Override
    public boolean setTime(long time) {
        log.debug("Time will be adjusted to: {}", new Date(time));
       // Logs the readable target date first; the result is the policy call's own return value.
       return devicePolicyManager.setTime(adminComponent, time);
    }
}
