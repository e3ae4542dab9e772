/*
 * A secure-settings module for Android M and later. It keeps the parent's configure() and replaces
 * only the manager binding with Generic60SecureSettingsManager, so the singleton
 * SettingsObserverProvider binding is still inherited.
 */
package app.settings;

import android.os.Build;

import net.quaritor.mobicontrol.settingscontrol.Generic60SecureSettingsManager;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("secure-settings")
public class Generic60SecureSettingsModule extends GenericSecureSettingsModule {

    @Override
    protected void bindSecureSettings() {
        bind(SecureSettingsManager.class).to(Generic60SecureSettingsManager.class);
    }
}
