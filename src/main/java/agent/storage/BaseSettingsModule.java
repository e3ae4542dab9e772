/*
 * Base Guice module for settings storage: it binds the settings data file name, an integer under
 * the BackupPath qualifier, and SettingsStorage to a singleton SecureSettingsStorage. Subclasses
 * call super.configure() before adding their own bindings.
 */
package agent.storage;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.settings.SecureSettingsStorage;
import app.settings.SettingsStorage;

public abstract class BaseSettingsModule extends AbstractModule {
    public static final String SETTINGS_NAME = "settings";
    public static final Integer DEFAULT_VERSION = 41;

    @Override
    protected void configure() {
        bind(String.class).annotatedWith(DataFileName.class).toInstance(SETTINGS_NAME);
        bind(Integer.class).annotatedWith(BackupPath.class).toInstance(DEFAULT_VERSION);
        bind(SettingsStorage.class).to(SecureSettingsStorage.class).in(Singleton.class);
    }
}
