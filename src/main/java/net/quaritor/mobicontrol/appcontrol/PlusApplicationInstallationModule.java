/*
 * Guice module that binds installation to PlusApplicationInstallationManager and uninstallation to
 * PlusApplicationUninstallationManager. Both are singleton-scoped, using the module id also used
 * by the Plus90 variant.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ModuleMarker;

/**
 * Binds the Application Installation modules.
 */
@ModuleMarker
@ModuleId("app-installation")
public final class PlusApplicationInstallationModule extends AbstractModule {

    @Override
    protected void configure() {
        // Installation is delegated to whatever PackageInstallerAdapter is bound elsewhere.
        bind(ApplicationInstallationManager.class).to(PlusApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(PlusApplicationUninstallationManager.class).in(javax.inject.Singleton.class);
    }
}
