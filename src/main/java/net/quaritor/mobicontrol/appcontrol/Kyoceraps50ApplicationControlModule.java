/*
 * For the three listed Galmerio MDM modes on Lollipop or later in the KYOCERAPS detector group,
 * keeps every binding made by GalmerioBaseApplicationControlModule. It adds singleton bindings
 * that send installation, uninstallation and application control to the Plus implementations.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import javax.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.modules.VersionRange;
import app.modules.ModuleId;
import app.modules.ManagedModes;
import app.modules.DetectorGroup;

/**
 * Galmerio MDM modes on Lollipop or later.
 */
@ManagedModes({
        DeviceModel2.GALMERIO_MDM1,
        DeviceModel2.GALMERIO_MDM2,
        DeviceModel2.GALMERIO_MDM3
})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.KYOCERAPS)
@ModuleId("app-control")
public class Kyoceraps50ApplicationControlModule extends GalmerioBaseApplicationControlModule {
    @Override
    protected void configure() {
        // The parent's bindings are installed first. Guice rejects a second binding for the same
        // key, so the parent must leave these three interfaces unbound.
        super.configure();
        bind(ApplicationInstallationManager.class).to(PlusApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(PlusApplicationUninstallationManager.class).in(Singleton.class);
        bind(ApplicationControlManager.class).to(Plus50ApplicationControlManager.class).in(Singleton.class);
    }
}
