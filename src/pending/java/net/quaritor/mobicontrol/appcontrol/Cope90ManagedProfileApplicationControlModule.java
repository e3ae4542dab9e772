package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.DeviceMode;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.MinSdk;
import net.quaritor.mobicontrol.module.ModuleId;
import net.quaritor.mobicontrol.module.SupportedModes;
import net.quaritor.mobicontrol.module.VendorSpecific;

/**
 * COPE managed profile on P or later. Only the uninstallation binding is changed here;
 * installation is inherited from the parent module.
 */
@SupportedModes(DeviceMode.AFW_COPE_MANAGED_PROFILE)
@MinSdk(min = Build.VERSION_CODES.P)
@VendorSpecific(Vendor.GOOGLE)
@ModuleId("app-control")
public class Cope90ManagedProfileApplicationControlModule extends AfwManagedProfileApplicationControlModule {
    @Override
    protected void bindApplicationUninstallationManager() {
        bind(ApplicationUninstallationManager.class).to(AfwDefaultApplicationUninstallationManager.class).in(Singleton.class);
    }
}
