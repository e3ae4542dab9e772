/*
 * Supplies the installation manager for Motorola devices. All behaviour comes from
 * BasePlusApplicationInstallationManager except the install step itself, which is handed to the
 * injected MotoAppInstallationService.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.RemoteException;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import app.messagebus.MessageBus;
import app.util2.PackageInspector;

public class MotoApplicationInstallationManager extends BasePlusApplicationInstallationManager {

    private final MotoAppInstallationService motoAppInstallationService;

    @Inject
    public MotoApplicationInstallationManager(final MotoAppInstallationService motoAppInstallationService,
                                              final PackageManagerHelper packageManagerHelper,
                                              final ExecutorService executor,
                                              final MessageBus messageBus,
                                              final PackageInspector typefaceFactory) {
        super(packageManagerHelper, executor, messageBus, typefaceFactory);

        this.motoAppInstallationService = motoAppInstallationService;
    }

    /**
     * Overrides the base class install hook. The package path and flags are passed on unchanged.
     */
    @Override
    protected boolean installApplication(final String packageFilePath, final InstallFlags flags)
            throws RemoteException, InterruptedException {

        // Returns the service's success flag as is. RemoteException and InterruptedException from
        // the service propagate to the base class caller.
        return motoAppInstallationService.installApplication(packageFilePath, flags);
    }
}
