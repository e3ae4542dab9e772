/*
 * Saves the heartbeat command's enabled flag and interval as two keys in one settings section.
 * Reads fall back to false and 15 when a key is absent. clear deletes the whole section, so both
 * keys go back to those defaults.
 */
package device.control;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SettingsStorage;

public final class AgentOnlineHeartbeatStorage {
    private static final String SECTION_NAME = "AgentOnlineHeartBeat";
    public static final StorageCompanion COMPANION = new StorageCompanion();
    private static final SettingsKey HEARTBEAT_ENABLED_KEY;
    private static final SettingsKey HEARTBEAT_INTERVAL_KEY;
    private static final Logger LOG;
    private final SettingsStorage settings;

    @Inject
    public AgentOnlineHeartbeatStorage(SettingsStorage settingsStorage) {
        this.settings = settingsStorage;
    }

    public final void clear() {
        LOG.debug("Clearing Agent Online Heartbeat section...");
        // The literal matches SECTION_NAME and the section of both keys, so a single delete
        // removes the flag and the interval together.
        this.settings.deleteSection("AgentOnlineHeartBeat");
    }

    public final boolean isEnabled() {
        // or(FALSE) supplies the value when the key is absent, so a cleared or never-written
        // section reads as disabled.
        Object enabled = this.settings.getValue(HEARTBEAT_ENABLED_KEY).asBoolean().or(Boolean.FALSE);
        return (Boolean) enabled;
    }

    public final long getInterval() {
        // Falls back to 15 when no interval key has been stored.
        Object interval = this.settings.getValue(HEARTBEAT_INTERVAL_KEY).asLong().or(15L);
        return ((Number) interval).longValue();
    }

    public final void setEnabled(boolean value) {
        this.settings.setValue(HEARTBEAT_ENABLED_KEY, StorageValue.fromBoolean(value));
    }

    public final void setInterval(long value) {
        this.settings.setValue(HEARTBEAT_INTERVAL_KEY, StorageValue.fromLong(value));
    }

    public static final class StorageCompanion {
        private StorageCompanion() {
        }
    }

    static {
        // Both keys live in the section that clear deletes.
        HEARTBEAT_ENABLED_KEY = SettingsKey.of("AgentOnlineHeartBeat", "HeartbeatEnabled");
        HEARTBEAT_INTERVAL_KEY = SettingsKey.of("AgentOnlineHeartBeat", "HeartbeatInterval");
        LOG = LoggerFactory.getLogger(AgentOnlineHeartbeatStorage.class);
    }
}
