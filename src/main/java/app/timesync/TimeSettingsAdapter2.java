/*
 * Applies time-sync settings through SettingsController and the injected TimeSettingFeature map.
 * resetSyncOptions logs the requested state and applies it to every feature in the map. The time
 * zone and time setters forward to the controller.
 */
package app.timesync;

import android.annotation.SuppressLint;

import com.google.inject.Inject;

import java.util.Date;
import java.util.Map;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.control.SettingsController;
import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;

public class TimeSettingsAdapter2 extends BaseTimeSyncManager {
    private static final Logger LOG = LoggerFactory.getLogger(TimeSettingsAdapter2.class);

    private final SettingsController timeService;
    private final Map<String, TimeSettingFeature> handlers;

    @Inject
    public TimeSettingsAdapter2(TimeSyncConfig timeSyncConfig, SettingsController timeService,
                               @FeatureMap Map<String, TimeSettingFeature> handlers,
                               SecureSettingsManager secureSettingsManager) {
        super(timeSyncConfig, handlers, secureSettingsManager);
        this.timeService = timeService;
        // The same map is also handed to the base class; this copy is what resetSyncOptions
        // iterates.
        this.handlers = handlers;
    }

    @Override
    public void resetSyncOptions(boolean disable) {
        LogRegistry.register(new LogEntry("DisableDateTimeChange", disable));

        for (final TimeSettingFeature feature : handlers.values()) {
            try {
                // A failing feature is logged and skipped, so the remaining features still receive
                // the state and the method never reports failure.
                feature.applyState(disable);
            } catch (final FeatureControlException ex) {
                LOG.error("Exception", ex);
            }
        }
    }

    @Override
    @SuppressLint("VisibleForTests")
    public boolean setTimeZone(final String tzId) {
        // The id goes through toValidTimeZoneId before reaching the controller, while the log
        // shows it as received; the method returns true in every case.
        timeService.setTimeZone2(toValidTimeZoneId(tzId));
        LOG.debug("Updating time zone to {}", tzId);
        return true;
    }

    @Override
    public boolean setTime(final long time) {
        // The controller's boolean is returned as is, and only a successful change is logged.
        boolean success = timeService.setTime2(time);
        if (success) {
            LOG.debug("Time is adjusted to: {}", new Date(time));
        }
        return success;
    }
}
