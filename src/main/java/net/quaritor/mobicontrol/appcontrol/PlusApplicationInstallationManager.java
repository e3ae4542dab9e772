/*
 * Installation manager that holds no install logic of its own: installApplication passes the APK
 * path and flags to the injected PackageInstallerAdapter. It returns whatever that adapter
 * reports. Which adapter is used depends on the module bindings, for example
 * Plus90ApplicationInstallationManager when the Plus90 adapter module is active.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.messagebus.MessageBus;
import app.util2.PackageInspector;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;

/**
 * Implementation of the {@link ApplicationInstallationManager} which delegates the installation of applications
 * to a {@link PackageInstallerAdapter}.
 */
public class PlusApplicationInstallationManager extends BasePlusApplicationInstallationManager {

    /**
     * The adapter that does the actual install. Its result and any InterruptedException pass
     * straight through.
     */
    private final PackageInstallerAdapter packageInstaller;

    @Inject
    public PlusApplicationInstallationManager(final PackageInstallerAdapter packageInstaller,
                                              final PackageManagerHelper packageManagerHelper,
                                              final ExecutorService executor,
                                              final MessageBus messageBus,
                                              final PackageInspector packageInspector) {
        super(packageManagerHelper, executor, messageBus, packageInspector);
        this.packageInstaller = packageInstaller;
    }

    @Override
    protected boolean installApplication(String apkPath, InstallFlags installFlags) throws InterruptedException {
        return packageInstaller.installApplication(apkPath, installFlags);
    }
}
