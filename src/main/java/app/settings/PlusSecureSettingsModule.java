/*
 * A secure-settings module marked with ModuleMarker. It binds SecureSettingsManager to
 * PlusSecureSettingsManager as a singleton, whereas the parent's binding has no scope, and it
 * inherits the observer binding.
 */
package app.settings;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.settingscontrol.PlusSecureSettingsManager;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import app.modules.ModuleId;
import app.modules.ModuleMarker;

@ModuleMarker
@ModuleId("secure-settings")
public class PlusSecureSettingsModule extends GenericSecureSettingsModule {

    @Override
    protected void bindSecureSettings() {
        bind(SecureSettingsManager.class).to(PlusSecureSettingsManager.class).in(Singleton.class);
    }
}
