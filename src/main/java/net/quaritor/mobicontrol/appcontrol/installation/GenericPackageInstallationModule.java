package net.quaritor.mobicontrol.appcontrol.installation;

import com.google.inject.Singleton;

import packager.InstallerServiceLauncher;
import packager.InstallStatusListener;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Module that registers bindings required for package installation on a generic platform.
 */
@ManagedModes
@ModuleId("package-installation")
public class GenericPackageInstallationModule extends BasePackageInstallationModule {
    /**
     * Serves InstallStatusListener through InstallerServiceLauncher as one shared instance. This
     * module shares its module id with the Zebra one.
     */
    @Override
    void bindPackageInstallerServiceAdapter() {
        bind(InstallStatusListener.class).to(InstallerServiceLauncher.class).in(Singleton.class);
    }
}
