/*
 * Guice module that, for the P-and-later device models named in its annotations, fills the base
 * module's data-wipe binding with the device-policy implementation.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@VersionRange(min = Build.VERSION_CODES.P)
@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@DetectorGroup(value = Vendor2.GOOGLE)
@ModuleId("app-control-wipe-manager")
public class Afw90ApplicationControlDataWipeModule extends GenericApplicationControlDataWipeModule {
    @Override
    protected void bindDataWipeManager() {
        // Singleton scope matters here, because the wipe manager's lock and flags hold wipes to
        // one at a time only within a single instance.
        bind(ApplicationDataWipeManager.class).to(Afw90ApplicationDataWipeManager.class).in(Singleton.class);
    }

}
