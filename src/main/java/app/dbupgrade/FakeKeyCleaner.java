/*
 * Upgrade step that removes the child license key setting only when its stored string is exactly
 * "fakeKey", the value ChildLicenseSeeder writes when no key is set; any other stored key is kept.
 * The settings store is built on the database being upgraded for each call.
 */
package app.dbupgrade;

import com.google.inject.Inject;

import app.settings.SecureSettingsStorage;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.ValueEncryptorFactory;

import app.sqlite.Database;

public class FakeKeyCleaner implements Upgrader {
    private final ValueEncryptorFactory dataSource;

    @Inject
    public FakeKeyCleaner(ValueEncryptorFactory dataSource) {
        this.dataSource = dataSource;
    }

    @Override public void upgrade(Database db, int oldVersion, int newVersion) {
        SettingsStorage store = new SecureSettingsStorage(new SingleLocationSession(db),
                dataSource);

        final SettingsKey key = SettingsKey.of("antivirus_license", "child_license_key");
        if (store.getValue(key).getString().isPresent()
                && "fakeKey".equals(store.getValue(key).getString().get())) {
            store.removeValue(key);
        }
    }
}
