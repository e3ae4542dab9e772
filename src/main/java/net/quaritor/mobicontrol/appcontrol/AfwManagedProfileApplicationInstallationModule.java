/*
 * Guice module for AfW and companion managed profile recipe models that binds installation to the
 * AfW default installation manager and uninstallation to the generic uninstallation manager, both
 * as singletons.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Unlike the neighbouring profile modules, this list includes the companion models and leaves out
 * the organization-owned profile, which matches the Companion vendor in the detector group.
 */
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.COMPANION_MANAGED_PROFILE,
        DeviceModel2.COMPANION_COPE_MANAGED_PROFILE
})
@DetectorGroup({Vendor2.GOOGLE, Vendor2.COMPANION})
@ModuleId("app-installation")
public final class AfwManagedProfileApplicationInstallationModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ApplicationInstallationManager.class).to(AfwDefaultApplicationInstallationManager.class)
                .in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(GenericApplicationUninstallationManager.class)
                .in(Singleton.class);
    }
}
