/*
 * Persists the enrollment app secret under the RenmeVel group's AppSecret key in SettingsStorage;
 * the broadcaster and receiver both read it through getSecret to decide whether to act.
 */
package renmevel;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public class RenmeVelSettings {
    private static final String STORAGE_GROUP = "RenmeVel";
    /**
     * Built from the literal group name rather than STORAGE_GROUP; both are the same string.
     */
    private static final SettingsKey APP_SECRET_KEY = SettingsKey.of("RenmeVel", "AppSecret");
    private final SettingsStorage settings;

    @Inject
    public RenmeVelSettings(SettingsStorage settingsStorage) {
        this.settings = settingsStorage;
    }

    public void clearSecret() {
        this.settings.delete(APP_SECRET_KEY);
    }

    public Optional<String> getSecret() {
        return this.settings.get(APP_SECRET_KEY).asString();
    }

    public void storeSecret(String secret) {
        this.settings.put(APP_SECRET_KEY, StorageValue.of(secret));
    }
}
