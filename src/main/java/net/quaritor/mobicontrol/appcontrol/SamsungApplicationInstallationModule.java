/*
 * Guice module selected by the Samsung vendor detector. It binds the installation and
 * uninstallation manager interfaces to their Samsung implementations, each as its own singleton.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;

@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("app-installation")
public final class SamsungApplicationInstallationModule extends AbstractModule {

    @Override
    protected void configure() {
        // Bind application installation and uninstallation managers
        bind(ApplicationInstallationManager.class).to(SamsungApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(SamsungApplicationUninstallationManager.class).in(Singleton.class);
    }
}
