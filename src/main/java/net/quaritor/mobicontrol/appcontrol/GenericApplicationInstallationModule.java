/*
 * Binds the installation and uninstallation managers to their generic implementations, one shared
 * instance each. Installs thus run through GenericApplicationInstallationManager and its strategy.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("app-installation")
public final class GenericApplicationInstallationModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ApplicationInstallationManager.class).to(GenericApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(GenericApplicationUninstallationManager.class).in(Singleton.class);
    }
}
