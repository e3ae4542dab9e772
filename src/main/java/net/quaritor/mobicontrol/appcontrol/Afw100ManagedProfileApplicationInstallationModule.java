/*
 * Guice module that, for the Q-and-later managed-profile device models named in its annotations,
 * binds the installation and uninstallation managers to their managed-profile implementations.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@ModuleId("app-installation")
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup({Vendor2.GOOGLE, Vendor2.COMPANION})
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE,
        DeviceModel2.COMPANION_MANAGED_PROFILE,
        DeviceModel2.COMPANION_COPE_MANAGED_PROFILE

})
public final class Afw100ManagedProfileApplicationInstallationModule extends AbstractModule {

    @Override
    protected void configure() {

        // Singleton scope gives one manager for the whole injector, and so one map of pending
        // sessions shared by every callback.
        bind(ApplicationInstallationManager.class).to(Afw100ManagedProfileApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(Afw100ManagedProfileApplicationUninstallationManager.class).in(Singleton.class);
    }
}
