/*
 * Shared manager logic. resetSyncOptions logs the requested state and pushes it into every
 * injected time-setting feature. setAutoTimeZone writes the global auto time zone setting as "1"
 * or "0". Subclasses decide how the time and the zone are actually set.
 */
package app.timesync;

import java.util.Map;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;

public abstract class BaseTimeSyncManager extends AbstractTimeSyncManager {

    private static final String AUTO_TIME_ZONE_KEY = "auto_time_zone";
    private static final Logger log = LoggerFactory.getLogger(BaseTimeSyncManager.class);

    private final Map<String, TimeSettingFeature> featureMap;
    private final SecureSettingsManager secureSettings;

    public BaseTimeSyncManager(final TimeSyncConfig timeSyncSettings,
                               final Map<String, TimeSettingFeature> featureMap,
                               final SecureSettingsManager secureSettings) {
        super(timeSyncSettings);
        this.featureMap = featureMap;
        this.secureSettings = secureSettings;
    }

    @Override
    public void resetSyncOptions(final boolean state) {
        // The log entry is registered before any feature is touched, so it exists even if every
        // feature fails.
        LogRegistry.register(new LogEntry("DisableDateTimeChange", state));
        for (TimeSettingFeature feature : featureMap.values()) {
            // A failing feature is logged and the loop moves on, so one feature's error does not
            // stop the rest.
            try {
                feature.applyState(state);
            } catch (FeatureControlException e) {
                log.error("Exception", e);
            }
        }
    }

    @Override
    public boolean setAutoTimeZone(final boolean state) {
        // Returns whatever the secure settings write reports.
        return secureSettings.writeGlobalSetting(AUTO_TIME_ZONE_KEY, state ? "1" : "0");
    }
}
