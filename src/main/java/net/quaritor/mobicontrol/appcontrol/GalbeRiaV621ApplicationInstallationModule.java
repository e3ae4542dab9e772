/*
 * Guice module for LG_MDM621 devices on Android N or later. It binds the installation and
 * uninstallation managers to the 621 variants, which use the async vendor calls and allow SD-card
 * installs. It shares module id "app-installation" with LgApplicationInstallationModule, whose
 * recipe list leaves out LG_MDM621.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

/**
 * Installation module that enables silent applications
 * installation for LG devices.
 *
 */
@RecipeGroup(DeviceModel2.LG_MDM621)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.LG)
@ModuleId("app-installation")
public final class GalbeRiaV621ApplicationInstallationModule extends AbstractModule {

    @Override
    protected void configure() {
        // Each interface gets one singleton instance for the whole injector.
        bind(ApplicationInstallationManager.class).to(GalbeRia621ApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(GalbeRia621ApplicationUninstallationManager.class).in(Singleton.class);
    }
}
