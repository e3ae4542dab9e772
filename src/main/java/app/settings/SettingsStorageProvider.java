/*
 * Guice provider that builds a new SecureSettingsStorage on every get call. Each instance shares
 * the injected DatabaseHelper and ValueEncryptorFactory, and the provider itself keeps no storage
 * state between calls.
 */
package app.settings;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.database.DatabaseHelper;

public class SettingsStorageProvider implements Provider<SettingsStorage> {

    private final DatabaseHelper databaseHelper;
    private final ValueEncryptorFactory encryptorFactory;

    @Inject
    public SettingsStorageProvider(DatabaseHelper databaseHelper, ValueEncryptorFactory encryptorFactory) {
        this.databaseHelper = databaseHelper;
        this.encryptorFactory = encryptorFactory;
    }

    @Override
    public SettingsStorage get() {
        return new SecureSettingsStorage(databaseHelper, encryptorFactory);
    }
}
