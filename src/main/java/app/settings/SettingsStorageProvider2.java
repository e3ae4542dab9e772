/*
 * A Guice provider that returns a new NoOpSettingsStorage on each get(), so injected
 * SettingsStorage keeps no values.
 */
package app.settings;

import com.google.inject.Provider;

/** Manages settings storage instance. */
public class SettingsStorageProvider2 implements Provider<SettingsStorage> {

    public SettingsStorageProvider2() {
    }

    @Override
    public SettingsStorage get() {
        return new NoOpSettingsStorage();
    }
}
