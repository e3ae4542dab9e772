/*
 * Applies time zone and clock changes through SystemTimeManager. Its ConnectionException is turned
 * into a false result and an error log instead of being propagated. The config, feature map and
 * secure settings are passed unchanged to BaseTimeSyncManager.
 */
package app.timesync;

import android.annotation.SuppressLint;

import com.google.inject.Inject;

import java.util.Date;
import java.util.Map;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.exceptions2.ConnectionException;
import app.time.SystemTimeManager;

public class LegacyTimeSettingsAdapter extends BaseTimeSyncManager {
    private static final Logger LOG = LoggerFactory.getLogger(LegacyTimeSettingsAdapter.class);

    private final SystemTimeManager timeService;

    @Inject
    public LegacyTimeSettingsAdapter(TimeSyncConfig timeSyncConfig,
                                    @FeatureMap Map<String, TimeSettingFeature> handlers,
                                    SystemTimeManager timeService,
                                    SecureSettingsManager secureSettingsManager) {
        super(timeSyncConfig, handlers, secureSettingsManager);
        this.timeService = timeService;
    }

    @Override
    @SuppressLint("VisibleForTests")
    public boolean setTimeZone(final String tzId) {
        try {
            // The id is normalized by toValidTimeZoneId before it reaches the system, while the
            // log records the id as received.
            timeService.setSystemTimeZone(toValidTimeZoneId(tzId));
            return true;
        } catch (ConnectionException ex) {
            LOG.error("Failed to update timezone to {}", tzId, ex);
            return false;
        }
    }

    @Override
    public boolean setTime(final long time) {
        LOG.debug("Time will be adjusted to: {}", new Date(time));
        // Only a ConnectionException is caught; true means setSystemTime returned without one.
        try {
            timeService.setSystemTime(time);
        } catch (ConnectionException ex) {
            LOG.error("Failed to update time", ex);
            return false;
        }
        return true;
    }
}
