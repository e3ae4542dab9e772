package net.quaritor.mobicontrol.admin;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

/**
 * Guice module for the COMPANION vendor that keeps the base device-admin bindings and adds
 * singleton bindings: DeviceAdministrationManager to AlwaysActiveAdministrationManager and
 * DeviceAdminUserRemovable to DefaultAdministrationManager.
 */
@ModuleId("device-admin")
@DetectorGroup(Vendor2.COMPANION)
public final class CompanionDeviceAdminModule extends BaseDeviceAdminModule {
    @Override
    protected void configure() {
        // Runs first so the base module's bindings are kept.
        super.configure();
        bind(DeviceAdministrationManager.class)
                .to(AlwaysActiveAdministrationManager.class)
                .in(Singleton.class);
        // The two interfaces get different implementations, each as its own singleton.
        bind(DeviceAdminUserRemovable.class)
                .to(DefaultAdministrationManager.class)
                .in(Singleton.class);
    }
}
