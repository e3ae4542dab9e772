/*
 * Adds the stored geofence rules to device snapshots, including partial ones, under the GRV key as
 * a colon string. The key is written only when at least one rule id is listed.
 */
package geofence;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;

public class GeofenceSnapshotProvider extends SnapshotItem {
    private static final String REPORT_NAME = "GRV";
    private static final String REPORT_KEY = REPORT_NAME;
    private final GeofenceSettingStorage settingsStorage;

    @Inject
    public GeofenceSnapshotProvider(GeofenceSettingStorage ss) {
        settingsStorage = ss;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    @Override
    public String getName() {
        return REPORT_NAME;
    }

    @Override
    public void add(final KeyValueStore conf) throws SnapshotException {
        final KeyValueStore rules = settingsStorage.loadRules();
        if (rules.size() > 0) {
            conf.putString(REPORT_KEY, rules.toColonString());
        }
    }
}
