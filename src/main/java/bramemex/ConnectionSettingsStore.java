/*
 * Keeps a backup of connection settings in a named preference store separate from SettingsStorage.
 * A backup adds device info keys that are not yet backed up, refreshes the two CA list sections
 * from the settings database, then records the given section under the index key. Keys are stored
 * in SettingsKey format form, so restore can parse each one back and write it into
 * SettingsStorage. Single-key edits, removals and a full wipe each commit their own editor and
 * only log whether the commit succeeded.
 */
package bramemex;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.accounts.ConnectionSettingsImpl;
import app.accounts.DeployServerManager;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.util.Map;
import java.util.Set;

import net.quaritor.ssl.RootCertificateStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionSettingsStore {
    private static final String BACKUP_INDEX_NAME = "backupIndex";
    private static final String PREFS_NAME = "connectionSettingsBackup";

    /**
     * Key under which the backup index is kept, built from deploy key slot 1; the listener passes
     * the server address as that index.
     */
    static final SettingsKey INDEX_SETTING_KEY =
            DeployServerManager.deployKeyAt(1);
    private static final String EMPTY = "";

    private static final Logger LOG = LoggerFactory.getLogger(ConnectionSettingsStore.class);

    private final SettingsStorage settingsStorage;
    private final PreferenceStore prefs;

    @Inject
    ConnectionSettingsStore(
            ValueLookup valueLookup,
            SettingsStorage settingsStorage
    ) {
        this.settingsStorage = settingsStorage;
        // The backup lives in its own named preference store, resolved once here.
        prefs = valueLookup.resolveDefault(PREFS_NAME);
    }

    private void performBackup(String currentSection) {
        // Device info goes first, then the CA sections; the index is written last.
        copyMissingToPrefs();
        backupCaLists();
        saveBackupIndex(currentSection);
    }

    private void copyMissingToPrefs() {
        Map<String, String> map = ConnectionSettingsImpl.readDeviceInfo(settingsStorage);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            // Existing backup values win, so a later backup never overwrites a key already backed
            // up or one added by command.
            if (!prefs.contains(key)) {
                putPref(key, entry.getValue());
            }
        }
    }

    private void saveBackupIndex(String currentSection) {
        putPref(keyName(INDEX_SETTING_KEY), currentSection);
    }

    private void backupCaLists() {
        backupSection("MCCAs");
        backupSection("EntCAs");
    }

    private void putPref(String key, String value) {
        // Each call commits a separate one-entry editor, so a failed commit loses only that key
        // and is only logged.
        commitEdit(new PreferenceEditor(false).putString(key, value));
    }

    private void commitEdit(PreferenceEditor editor) {
        if (prefs.commit(editor)) {
            LOG.debug("Successfully saved changes to SharedPreferences ");
        } else {
            LOG.error("failed to commit changes to SharedPreferences ");
        }
    }

    private static String keyName(SettingsKey key) {
        return key.format();
    }

    private void copyPrefsWithPrefix(String prefix) {
        Set<String> keys = prefs.getKeys();
        PreferenceEditor editor = new PreferenceEditor(false);

        // removes every stored preference whose key starts with the prefix
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }

        commitEdit(editor);
    }

    private void restoreAll() {
        LOG.debug("Restoring all to settings storage");

        Set<String> keys = prefs.getKeys();
        // This literal name is left out of the key set, so it is not written back to
        // SettingsStorage.
        keys.remove(BACKUP_INDEX_NAME);
        for (String key : keys) {
            String value = prefs.getString(key, EMPTY);
            // Each remaining key must parse back into a SettingsKey; keys written through keyName
            // or putKeyValue are in that form.
            settingsStorage.setValue(SettingsKey.parse(key), StorageValue.fromString(value));
        }
    }

    private void backupFromDatabase(String section) {
        for (final String sectionKey : settingsStorage.getSection(section).getKeys()) {
            SettingsKey settingKey = SettingsKey.of(section, sectionKey);

            Optional<String> value = settingsStorage.getValue(settingKey).asString();
            // An entry without a string value is logged and skipped, and no old copy survives
            // because backupSection removed the prefix first.
            if (value.isPresent()) {
                // This goes through putKeyValue, so the formatted key is parsed and formatted
                // again before it is stored.
                putKeyValue(settingKey.format(), value.get());
            } else {
                LOG.error("database value not present, not backing up {}", settingKey.format());
            }
        }
    }

    void startBackup(String section) {
        LOG.debug("backing up to shared prefs and settings storage");
        performBackup(section);
    }

    void saveLegacyRootCa(String certificate) {
        putPref(keyName(RootCertificateStorage.LEGACY_FULL_COMM_ROOT_CA_CERT), certificate);
    }

    public void backupSection(final String section) {
        // Old entries starting with the section name are removed before copying, so keys deleted
        // from the database also disappear from the backup.
        copyPrefsWithPrefix(section);
        backupFromDatabase(section);
    }

    void putKeyValue(String key, String value) {
        try {
            // Parsing and then formatting stores the key in the form restoreAll parses back; an
            // unparsable key is logged and dropped, not thrown.
            putPref(keyName(SettingsKey.parse(key)), value);
        } catch (IllegalArgumentException e) {
            LOG.error("invalid key. Must be of the format: <Section>.<Key>");
        }
    }

    public void copyPrefs(final String keyPrefix) {
        copyPrefsWithPrefix(keyPrefix);
    }

    void removeKey(String key) {
        LOG.debug("deleting key: {}", key);
        commitEdit(new PreferenceEditor(false).remove(key));
    }

    public Optional<String> getBackupIndex() {
        // Absent when no backup has recorded an index yet.
        return Optional.fromNullable(prefs.getString(keyName(INDEX_SETTING_KEY), null));
    }

    Map<String, String> getAllSettings() {
        return prefs.getAll();
    }

    void restore() {
        LOG.debug("restoring from backup to setting storage");
        restoreAll();
    }

    void wipe() {
        LOG.debug("wiping backup from shared prefs");
        // The whole wipe is one commit of an editor built with true and given no entries.
        commitEdit(new PreferenceEditor(true));
    }

}
