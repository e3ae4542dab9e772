/*
 * Rewrites settings stored in older string or long formats as typed values, each under its
 * unchanged key. upgrade wraps the given database in a SingleLocationSession, binds a
 * SecureSettingsStorage built with the injected encryptor factory to it, and keeps it in the
 * shared store field. It then calls seven migrate methods, which all read and write through that
 * field. The version numbers passed to upgrade are not read, so every call runs every migration.
 */
package app.dbupgrade;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.settings.SecureSettingsStorage;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.settings.ValueEncryptorFactory;
import app.sqlite.Database;
import app.util2.ParseUtils;
import app.util2.StringUtils;
import encryption.EncryptionAction;
import geofence.GeoPoint;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Upgrades stored settings from their old string formats to typed values. The
 * settings are read and written through a {@link SecureSettingsStorage} bound
 * to the database being upgraded.
 */
public class GeofenceUpgrader implements app.dbupgrade.Upgrader {
    /**
     * Logged at the end of every migrate method, including runs where nothing was parsed or
     * written.
     */
    private static final String SUCCESS_MESSAGE = "Successfully upgraded.";

    private static final String AGENT_NAME = "Geofencing-Agent";

    private static final String LAST_GEOLOCATION_KEY = "LastGeolocation";

    private static final String SEMICOLON = ";";
    private static final String COMMA = ",";

    private static final String ENCRYPTION_NAMESPACE = "StEnc";

    private static final String INTERNAL_CMD_NAME = "cmd_internal";
    private static final String EXTERNAL_CMD_NAME = "cmd_external";

    private static final String DELIMITER = ";";
    private static final String EMPTY = "";

    private static final Logger LOG = LoggerFactory.getLogger(GeofenceUpgrader.class);

    private static final SettingsKey GEOLOCATION_KEY =
            SettingsKey.of(AGENT_NAME, LAST_GEOLOCATION_KEY);
    private static final SettingsKey INTERNAL_CMD_KEY =
            SettingsKey.of(ENCRYPTION_NAMESPACE, INTERNAL_CMD_NAME);
    private static final SettingsKey EXTERNAL_CMD_KEY =
            SettingsKey.of(ENCRYPTION_NAMESPACE, EXTERNAL_CMD_NAME);
    private static final SettingsKey LOCKDOWN_LAUNCHERS_KEY =
            SettingsKey.of("LockdownLocal", "Launchers");

    /**
     * Null until upgrade assigns it, and every migrate method dereferences it, so they may only
     * run after that assignment. Each upgrade call replaces it with storage for the new database.
     */
    private SettingsStorage store;
    private final ValueEncryptorFactory backend;

    @Inject
    public GeofenceUpgrader(ValueEncryptorFactory backend) {
        this.backend = backend;
    }

    /**
     * A missing value reads as 0, so the key always ends up holding a Date. For example, an absent
     * entry becomes new Date(0), the epoch, and 1000 becomes one second after it.
     */
    private void migrateLastDefUpdate() {
        SettingsKey key = SettingsKey.of("Shield", "LastDefUpdate");
        long millis = store.get(key).getLong().or(0L);
        Date date = new Date(millis);
        store.put(key, StorageValue.of(date));
        LOG.info(SUCCESS_MESSAGE);
    }

    /**
     * Migrates the location setting key from "latitude;longitude" or
     * "latitude,longitude" to {@link GeoPoint}.
     */
    private void migrateLocation() {
        SettingsStorage store = this.store;
        SettingsKey key = GEOLOCATION_KEY;
        String locationString = store.get(key).getString().orNull();

        // If a location was set previously → migrate its location string
        if (locationString != null) {
            // Parse string
            int delimiterIndex = locationString.indexOf(SEMICOLON);
            int secondDelimiterIndex = locationString.indexOf(COMMA);
            // Takes whichever delimiter occurs; when both appear, the later of the two first
            // positions wins. For example, "48.1;11.5" gives 4 and splits into "48.1" and "11.5".
            delimiterIndex = Math.max(delimiterIndex, secondDelimiterIndex);
            // If no location can be parsed, no DB upgrade is performed
            if (delimiterIndex != -1) {
                String latString = locationString.substring(0, delimiterIndex).trim();
                String lonString = locationString.substring(delimiterIndex + 1).trim();

                // Generate GeoPoint object
                Optional<Double> lat = ParseUtils.parseDouble(latString);
                Optional<Double> lon = ParseUtils.parseDouble(lonString);
                // Both halves must parse; otherwise the string is kept and only a warning is
                // written.
                if (lat.isPresent() && lon.isPresent()) {
                    GeoPoint point = new GeoPoint(lat.get(), lon.get());
                    store.put(key, StorageValue.ofObject(point));
                } else {
                    LOG.warn("Couldn't parse old location. No DB upgrade performed. Could not parse string: {}",
                            locationString);
                }
            }
        }
        LOG.info(SUCCESS_MESSAGE);
    }

    /**
     * Migrates the lockdown launchers from a single String with delimiter to a
     * String array.
     */
    private void migrateLockdownLaunchers() {
        SettingsStorage store = this.store;
        SettingsKey key = LOCKDOWN_LAUNCHERS_KEY;

        // A missing value is split as the empty string, and an array is written in every case,
        // unlike migrateWifiSsids, which leaves a missing or empty value alone.
        String launcherString = store.get(key).getString().or(EMPTY);
        List<String> launchers = StringUtils.splitToList(launcherString,
                DELIMITER);
        String[] array = launchers
                .toArray(new String[launchers.size()]);
        store.put(key, StorageValue.ofObject(array));
        LOG.info(SUCCESS_MESSAGE);
    }

    /**
     * Same conversion as migrateLastDefUpdate: a missing long becomes new Date(0).
     */
    private void migrateLastQuarClr() {
        SettingsKey key = SettingsKey.of("Shield", "LastQuarClr");
        long millis = store.get(key).getLong().or(0L);
        Date date = new Date(millis);
        store.put(key, StorageValue.of(date));
        LOG.info(SUCCESS_MESSAGE);
    }

    /**
     * Same conversion for the last scan time; an absent value also yields the epoch.
     */
    private void migrateLastScan() {
        SettingsKey key = SettingsKey.of("Shield", "LastScan");
        long millis = store.get(key).getLong().or(0L);
        Date date = new Date(millis);
        store.put(key, StorageValue.of(date));
        LOG.info(SUCCESS_MESSAGE);
    }

    /**
     * Reads the internal and external command keys as String values and stores
     * them again as {@link EncryptionAction} values. A missing value is read
     * as {@link EncryptionAction#NONE}.
     */
    private void migrateModes() {
        SettingsStorage store = this.store;

        // Convert the internal key
        SettingsKey internalKey = INTERNAL_CMD_KEY;
        Optional<String> internalString = store.get(internalKey).getString();
        String internalDefault = EncryptionAction.NONE.toString();
        Optional<EncryptionAction> internal =
                EncryptionAction.forName(internalString.or(internalDefault));
        // If forName yields nothing for the stored name, the put is skipped and the old string
        // remains.
        if (internal.isPresent()) {
            store.put(internalKey, StorageValue.ofObject(internal.get()));
        }

        // Convert the external key
        SettingsKey externalKey = EXTERNAL_CMD_KEY;
        // Same steps as for the internal key, with the default inlined.
        String externalString = store.get(externalKey).getString().or(
                EncryptionAction.NONE.toString());
        Optional<EncryptionAction> external =
                EncryptionAction.forName(externalString);
        if (external.isPresent()) {
            store.put(externalKey, StorageValue.ofObject(external.get()));
        }

        LOG.info(SUCCESS_MESSAGE);
    }

    private void migrateWifiSsids() {
        SettingsKey key = SettingsKey.parse("WifiConfig.savedSSIDList");
        String saved = store.get(key).getString().or(EMPTY);

        // A missing or empty value writes nothing. A value whose split yields no entries is reset
        // to the empty string rather than an empty array.
        if (!StringUtils.isEmpty(saved)) {
            List<String> ssids =
                    StringUtils.split(saved, DELIMITER);
            if (ssids.isEmpty()) {
                store.put(key, StorageValue.ofString(EMPTY));
            } else {
                String[] array = ssids
                        .toArray(new String[ssids.size()]);
                store.put(key, StorageValue.ofObject(array));
            }
        }
        LOG.info(SUCCESS_MESSAGE);
    }

    @Override
    public void upgrade(Database location, int oldVersion, int newVersion) {
        // Operate on single location
        SingleLocationSession session = new SingleLocationSession(location);
        // All reads and writes below go through this storage, which reaches only the given
        // database because the session returns it for both readable and writable access.
        store = new SecureSettingsStorage(session, backend);

        // Migrate actual contents
        migrateModes();
        migrateLocation();
        migrateLockdownLaunchers();
        migrateWifiSsids();
        migrateLastDefUpdate();
        migrateLastQuarClr();
        migrateLastScan();
        // Each migration uses its own key, so one that parses nothing does not stop the later
        // ones.
        LOG.info("Completed all upgrades.");
    }
}
