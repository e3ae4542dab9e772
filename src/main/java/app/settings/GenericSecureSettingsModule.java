/*
 * A Guice module that binds SecureSettingsManager and a singleton SettingsObserverProvider.
 * configure() calls the overridable bindSecureSettings hook, so subclasses choose a different
 * manager and still inherit the observer binding.
 */
package app.settings;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.settingscontrol.GenericSecureSettingsManager;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;
import net.quaritor.mobicontrol.settingscontrol.SettingsObserverProvider;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Default module providing secure settings
 */
@ManagedModes
@ModuleId("secure-settings")
public class GenericSecureSettingsModule extends AbstractModule {

    /**
     * This default binding has no scope. Subclasses override this hook instead of configure(), so
     * the observer binding below is kept.
     */
    protected void bindSecureSettings() {
        bind(SecureSettingsManager.class).to(GenericSecureSettingsManager.class);
    }

    @Override
    protected void configure() {

        bindSecureSettings();

        bind(SettingsObserverProvider.class).in(Singleton.class);
    }
}
