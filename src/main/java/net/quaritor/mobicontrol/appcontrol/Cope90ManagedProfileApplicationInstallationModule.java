/*
 * Guice module for the COPE managed profile on Google devices from Android P upward, registered as
 * "app-installation". Both installation and uninstallation are bound to the AfwDefault managers as
 * singletons. The Q-level module with the same id swaps in
 * Afw100ManagedProfileApplicationInstallationManager for installation.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-installation")
public final class Cope90ManagedProfileApplicationInstallationModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ApplicationInstallationManager.class).to(
                AfwDefaultApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(
                AfwDefaultApplicationUninstallationManager.class).in(Singleton.class);
    }
}
