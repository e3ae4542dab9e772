/*
 * Declares the secure-settings module for API 28 and later on the managed device and profile
 * models listed below, which add the organization-owned managed profile to the parent module's
 * list, and makes SecureSettingsManager injections resolve to Afw90SecureSettingsManager.
 */
package app.settings;

import android.os.Build;

import net.quaritor.mobicontrol.settingscontrol.Afw90SecureSettingsManager;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@VersionRange(min = Build.VERSION_CODES.P)
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("secure-settings")
public class Afw90SecureSettingsModule extends AfwSecureSettingsModule {

    // The parent's body is not called, so its AfwSecureSettingsManager binding is not made by this
    // module.
    @Override
    protected void bindSecureSettings() {
        bind(SecureSettingsManager.class).to(Afw90SecureSettingsManager.class);
    }
}
