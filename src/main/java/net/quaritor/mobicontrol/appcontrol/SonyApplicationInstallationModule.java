/*
 * Binds the app-installation module's install and uninstall managers to their generic singleton
 * implementations, for the same Sony recipe models as SonyApplicationControlModule.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

/**
 * Defines system installation managers for Sony devices.
 */
@RecipeGroup({
        DeviceModel2.SONY_MDM2,
        DeviceModel2.SONY_MDM3,
        DeviceModel2.SONY_MDM4,
        DeviceModel2.SONY_MDM7
})
@DetectorGroup(Vendor2.SONY)
@ModuleId("app-installation")
public final class SonyApplicationInstallationModule extends AbstractModule {
    @Override
    protected void configure() {
        // Binds the generic managers, so neither SonyApplicationInstallationManager nor
        // SonyApplicationUninstallationManager is selected by this module.
        bind(ApplicationInstallationManager.class).to(GenericApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(GenericApplicationUninstallationManager.class).in(Singleton.class);
    }
}
