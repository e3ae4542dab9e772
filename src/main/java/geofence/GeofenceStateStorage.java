/*
 * Stores, per state id, the timestamp of that state's current status in the settings storage,
 * under the section prefix returned by getSettingsPrefix. Each key is "StateTimestamps|" plus the
 * id plus "|", indexed by the status code. setStateTimestamp deletes every status index for the id
 * before writing, so each state holds at most one status at a time. resetStateStatus stores -1 in
 * place of a real timestamp, and getStateTimestamp returns null when nothing is stored for that
 * status.
 */
package geofence;

import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import alerts.StateStatus;

@Subscriber
public final class GeofenceStateStorage extends GeofenceSettings {
    private static final String SECTION_NAME = "StateTimestamps";

    private final SettingsStorage settingsStorage2;

    @Inject
    public GeofenceStateStorage(SettingsStorage settingsStorage) {
        super(settingsStorage);
        this.settingsStorage2 = settingsStorage;
    }

    private SettingsKey timestampKey(String id) {
        return SettingsKey.of(getSettingsPrefix(), "StateTimestamps|" + id + "|");
    }

    public final void clearStateTimestamps() {
        // Deletes the timestamp entries for every state id at once.
        this.settingsStorage2.deleteAll(SettingsKey.of(getSettingsPrefix(), "StateTimestamps"));
    }

    public final void removeStateStatus(String stateId, StateStatus statesStatus) {
        this.settingsStorage2.delete(timestampKey(stateId).withIndex(statesStatus.getCode()));
    }

    public final Long getStateTimestamp(String stateId, StateStatus statesStatus) {
        SettingsKey key = timestampKey(stateId);
        return this.settingsStorage2.getValue(key.withIndex(statesStatus.getCode())).asLong().orNull();
    }

    public final void resetStateStatus(String stateId, StateStatus statesStatus) {
        setStateTimestamp(stateId, statesStatus, -1L);
    }

    public final void setStateTimestamp(String stateId, StateStatus statesStatus, long timestamp) {
        SettingsKey key = timestampKey(stateId);
        // Clearing all indexes first means a new status replaces the state's previous one instead
        // of adding to it.
        this.settingsStorage2.deleteAll(key);
        this.settingsStorage2.setValue(key.withIndex(statesStatus.getCode()), StorageValue.of(timestamp));
    }

    @Override
    public String getSettingsPrefix() {
        return "Geofencing-States-Agent";
    }
}
