/*
 * Declares the secure-settings module for API 23 and later on four managed device and profile
 * models, and binds the settings manager interface to AfwSecureSettingsManager through the
 * overridable hook below.
 */
package app.settings;

import android.os.Build;

import net.quaritor.mobicontrol.settingscontrol.AfwSecureSettingsManager;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@VersionRange(min = Build.VERSION_CODES.M)
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("secure-settings")
public class AfwSecureSettingsModule extends Generic60SecureSettingsModule {

    // The subclasses in this package override this hook again to bind their own manager under the
    // same module id.
    @Override
    protected void bindSecureSettings() {
        bind(SecureSettingsManager.class).to(AfwSecureSettingsManager.class);
    }
}
