package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

/**
 * Binds the Galmerio install and uninstall managers as singletons. The annotations tie this module
 * to the Galmerio vendor group and three device models.
 */
@DetectorGroup(Vendor2.GALMERIO)
@ModuleId("app-installation")
@RecipeGroup({DeviceModel2.GALMERIO_MDM1,DeviceModel2.GALMERIO_MDM2,DeviceModel2.GALMERIO_MDM3})
public final class GalmerioApplicationInstallationModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ApplicationInstallationManager.class).to(GalmerioApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(GalmerioApplicationUninstallationManager.class).in(Singleton.class);
    }
}
