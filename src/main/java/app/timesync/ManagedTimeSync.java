/*
 * Time sync manager that hands time and zone changes to ManagedTimeSettings instead of the device
 * policy API. The zone string is first normalised by toValidTimeZoneId, and both setters report
 * true whatever happens.
 */
package app.timesync;

import android.annotation.SuppressLint;

import com.google.inject.Inject;

import java.util.Date;
import java.util.Map;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.time.ManagedTimeSettings;

public class ManagedTimeSync extends BaseTimeSyncManager {

    private static final Logger log = LoggerFactory.getLogger(ManagedTimeSync.class);

    private final ManagedTimeSettings managedSettings;

    @Inject
    ManagedTimeSync(
            final TimeSyncConfig timeSyncSettings,
            @FeatureMap final Map<String, TimeSettingFeature> timeSyncFeatures,
            final ManagedTimeSettings managedTimeSettings,
            final SecureSettingsManager secureSettings) {
        super(timeSyncSettings, timeSyncFeatures, secureSettings);
        managedSettings = managedTimeSettings;
    }

    @SuppressLint("VisibleForTests")
    @Override
    public boolean setTimeZone(String timeZone) {
        managedSettings.setTimeZone(toValidTimeZoneId(timeZone));
        return true;
    }

    @Override
    public boolean setTime(long time) {
        log.debug("Time will be adjusted to: {}", new Date(time));
        managedSettings.setTime(time);
        return true;
    }
}
