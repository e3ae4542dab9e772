/*
 * For Zebra devices on Nougat or newer, swaps in ZebraNougatApplicationInstallationManager as the
 * installation manager. It keeps the Lollipop control manager from
 * Zebra50ApplicationControlModule.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import javax.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.ZEBRA_MX321)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("app-control")
public class Zebra70ApplicationControlModule extends Zebra50ApplicationControlModule {
    @Override
    protected void configureApplicationInstallationManager() {
        bind(ApplicationInstallationManager.class).to(ZebraNougatApplicationInstallationManager.class).in(Singleton.class);
        // This override replaces the parent hook as a whole, so the uninstallation binding has to
        // be repeated here or this module would not bind it.
        bind(ApplicationUninstallationManager.class).to(ZebraApplicationUninstallationManager.class).in(Singleton.class);
    }
}
