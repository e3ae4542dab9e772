/*
 * Upgrade step, bound for 23→24, that removes the antivirus license_key setting from the settings
 * stored in the database being upgraded. It builds its store on that database for each call.
 */
package app.dbupgrade;

import com.google.inject.Inject;

import app.settings.SecureSettingsStorage;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.ValueEncryptorFactory;

import app.sqlite.Database;

public class LicenseKeyCleaner implements Upgrader {
    private final ValueEncryptorFactory dataSource;

    @Inject
    public LicenseKeyCleaner(ValueEncryptorFactory dataSource) {
        this.dataSource = dataSource;
    }

    @Override public void upgrade(Database db, int oldVersion, int newVersion) {
        SettingsStorage store = new SecureSettingsStorage(new SingleLocationSession(db),
                dataSource);

        SettingsKey key = SettingsKey.of("antivirus_license", "license_key");
        // The remove call runs only when a string value is present.
        if (store.getValue(key).getString().isPresent()) {
            store.removeValue(key);
        }
    }
}
