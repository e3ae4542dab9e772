/*
 * Extends the default app-container module for the AfW managed profile recipe models. It replaces
 * only the installed-application-list hook, so that both the list and its collector use AfW
 * managed profile variants as singletons.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

/**
 * Configures dependencies related to app-container for AfW managed profiles.
 */
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE,
})
@ModuleId("app-container")
public class AfwManagedProfileApplicationContainerModule extends DefaultApplicationContainerModule {
    @Override
    protected void bindInstalledAppList() {
        bind(InstalledApplicationsList.class).to(AfwDefaultInstalledApplicationsList.class).in(Singleton.class);
        // The collector bound here is the managed profile variant, which holds back list creation
        // until provisioning has completed.
        bind(ApplicationListCollector.class).to(AfwManagedProfileApplicationListCollector.class).in(Singleton.class);
    }
}
