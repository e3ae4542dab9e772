/*
 * TimeSyncManager that hands time and zone changes to MotorolaSettingsClient and switches each
 * feature in the injected map when sync options are reset. The same map goes to the base class and
 * is also kept here so resetSyncOptions can walk it.
 */
package app.timesync;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.MotorolaSettingsClient;

import com.google.inject.Inject;

import java.util.Date;
import java.util.Map;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeSettingsAdapter extends BaseTimeSyncManager {
    private static final Logger LOG = LoggerFactory.getLogger(TimeSettingsAdapter.class);
    private final MotorolaSettingsClient timeSettings;
    private final Map<String, TimeSettingFeature> timeZoneTargets;

    @Inject
    public TimeSettingsAdapter(TimeSyncConfig config, MotorolaSettingsClient timeSettings,
                               @FeatureMap Map<String, TimeSettingFeature> targets,
                               SecureSettingsManager manager) {
        super(config, targets, manager);
        this.timeSettings = timeSettings;
        this.timeZoneTargets = targets;
    }

    @Override
    public void resetSyncOptions(boolean enable) {
        LogRegistry.register(new LogEntry("DisableDateTimeChange", enable));

        // Each feature is switched on its own; a FeatureControlException from one is logged and
        // the loop moves on, so one failure does not stop the rest.
        for (TimeSettingFeature item : timeZoneTargets.values()) {
            try {
                item.applyState(enable);
            } catch (FeatureControlException ex) {
                LOG.error("Exception", ex);
            }
        }
    }

    @Override
    public boolean setTimeZone(String timeZoneId) {
        LOG.debug("Updating time zone to {}", timeZoneId);
        this.timeSettings.setTimeZone(timeZoneId);
        // Returns true whenever the client call returns without throwing; no result from the
        // client is checked.
        return true;
    }

    @Override
    public boolean setTime(long time) {
        LOG.debug("Time is adjusted to: {}", new Date(time));
        this.timeSettings.setTime(time);
        return true;
    }
}
