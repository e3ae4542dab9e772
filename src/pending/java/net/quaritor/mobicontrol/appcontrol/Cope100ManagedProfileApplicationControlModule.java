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
 * COPE managed profile on Q or later. It extends the Cope90 module, so the uninstallation binding
 * stays AfwDefaultApplicationUninstallationManager.
 */
@SupportedModes({
        DeviceMode.AFW_COPE_MANAGED_PROFILE
})
@MinSdk(min = Build.VERSION_CODES.Q)
@VendorSpecific(Vendor.GOOGLE)
@ModuleId("app-control")
public class Cope100ManagedProfileApplicationControlModule extends Cope90ManagedProfileApplicationControlModule {
    // Only installation changes to the Afw100 manager. Uninstallation is inherited from Cope90.
    @Override
    protected void bindApplicationInstallationManager() {
        bind(ApplicationInstallationManager.class).to(Afw100ManagedProfileApplicationInstallationManager.class).in(Singleton.class);
    }
}
