package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

/**
 * Installation module that enables silent applications
 * installation for LG devices.
 *
 */
@RecipeGroup({
        // Covers these LG MDM models only. LG_MDM621 is not listed; it gets its install bindings
        // from GalbeRiaV621ApplicationInstallationModule under the same module id.
        DeviceModel2.LG_MDM1,
        DeviceModel2.LG_MDM2,
        DeviceModel2.LG_MDM23,
        DeviceModel2.LG_MDM31 })
@DetectorGroup(Vendor2.LG)
@ModuleId("app-installation")
public final class LgApplicationInstallationModule extends AbstractModule {

    @Override
    protected void configure() {
        // Both managers are singletons, so the agent shares one installer and one uninstaller.
        bind(ApplicationInstallationManager.class).to(LgApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(LgApplicationUninstallationManager.class).in(Singleton.class);
    }
}
