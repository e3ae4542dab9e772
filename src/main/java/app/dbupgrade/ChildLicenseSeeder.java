/*
 * Upgrade step that works on the settings stored in the database being upgraded: it first removes
 * the antivirus license state and license key entries, then checks the child license key. The
 * store is created at the start of each upgrade call, so the removal and the check both read and
 * write that same database.
 */
package app.dbupgrade;

import com.google.inject.Inject;

import app.settings.SecureSettingsStorage;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.settings.ValueEncryptorFactory;

import app.sqlite.Database;

/**
 * Clears stored license fields and seeds a placeholder child license key
 * when none is stored.
 */
public class ChildLicenseSeeder implements Upgrader {
    /**
     * Null until upgrade assigns it, so clearLicenseFields can only be called after that
     * assignment.
     */
    private SettingsStorage store;
    private final ValueEncryptorFactory dataSource;

    @Inject
    public ChildLicenseSeeder(ValueEncryptorFactory dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Clear pre-existing license fields
     */
    private void clearLicenseFields() {
        store.removeValue(SettingsKey.of("antivirus_license", "license_state"));
        store.removeValue(SettingsKey.of("antivirus_license", "license_key"));
    }

    @Override public void upgrade(Database db, int oldVersion, int newVersion) {
        // A new session and store are built on each call from the database handed to this step and
        // the injected encryptor factory.
        store = new SecureSettingsStorage(new SingleLocationSession(db), dataSource);

        clearLicenseFields();

        SettingsKey key = SettingsKey.of("antivirus_license", "child_license_key");
        // A key counts as missing only when no string value is present, so any stored string, even
        // an empty one, is kept.
        if ( ! store.getValue(key).getString().isPresent()) {
            store.setValue(key, StorageValue.of("fakeKey"));
        }
    }
}
