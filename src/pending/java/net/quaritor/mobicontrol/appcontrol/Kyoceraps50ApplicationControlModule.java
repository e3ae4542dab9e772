package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.configuration.DeviceMode;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.MinSdk;
import net.quaritor.mobicontrol.module.ModuleId;
import net.quaritor.mobicontrol.module.SupportedModes;
import net.quaritor.mobicontrol.module.VendorSpecific;

/**
 * Galmerio MDM modes on Lollipop or later.
 */
@SupportedModes({
        DeviceMode.GALMERIO_MDM1,
        DeviceMode.GALMERIO_MDM2,
        DeviceMode.GALMERIO_MDM3
})
@MinSdk(min = Build.VERSION_CODES.LOLLIPOP)
@VendorSpecific(Vendor.KYOCERAPS)
@ModuleId("app-control")
public class Kyoceraps50ApplicationControlModule extends GalmerioBaseApplicationControlModule {
    @Override
    protected void configure() {
        // The base configuration runs first. The Plus installation, uninstallation and control
        // managers are then bound on top of it.
        super.configure();
        bind(ApplicationInstallationManager.class).to(PlusApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(PlusApplicationUninstallationManager.class).in(Singleton.class);
        bind(ApplicationControlManager.class).to(Plus50ApplicationControlManager.class).in(Singleton.class);
    }
}
