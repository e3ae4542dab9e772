/*
 * Guice module for Lenovo CSDK devices on API level P and above. It makes one
 * LenovoCsdkLicenseManager class serve both the activation and license-state interfaces, and it
 * registers the "activate_license" script command.
 */
package net.quaritor.mobicontrol.license;

import android.os.Build;

import commands.ActivateLicenseCommand;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes
@RecipeGroup(DeviceModel2.LENOVO_CSDK)
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("license")
public final class LenovoCsdkLicenseModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(LicenseActivationManager.class).to(LenovoCsdkLicenseManager.class);
        bind(MdmLicenseState.class).to(LenovoCsdkLicenseManager.class);

        // Adds the command to the script command map, so scripts can call "activate_license" by
        // that name.
        getScriptCommandBinder().addBinding("activate_license").to(ActivateLicenseCommand.class);
    }
}
