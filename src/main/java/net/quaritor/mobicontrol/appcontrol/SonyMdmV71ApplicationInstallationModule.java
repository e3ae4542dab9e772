/*
 * Guice module that, for the vendor detector group and device recipe groups named in its
 * annotations, binds the application installation and uninstallation manager interfaces to their
 * vendor implementations.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@DetectorGroup(value = Vendor2.SONY)
@RecipeGroup(value = {DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
@ModuleId("app-installation")
public final class SonyMdmV71ApplicationInstallationModule extends AbstractModule {
    @Override
    protected void configure() {
        // Singleton scope makes every injection of either manager share one instance.
        bind(ApplicationInstallationManager.class).to(SonyApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(SonyApplicationUninstallationManager.class).in(Singleton.class);
    }
}
