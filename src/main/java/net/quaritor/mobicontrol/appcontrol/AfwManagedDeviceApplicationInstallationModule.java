/*
 * Guice module that selects the AFW installation and uninstallation managers for AFW managed and
 * COPE managed devices. Singleton scope matters because the installation manager registers its
 * broadcast receiver in its constructor, so each new instance would add another receiver.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-installation")
public final class AfwManagedDeviceApplicationInstallationModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ApplicationInstallationManager.class).to(AfwDefaultApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(AfwDefaultApplicationUninstallationManager.class).in(Singleton.class);
    }
}
