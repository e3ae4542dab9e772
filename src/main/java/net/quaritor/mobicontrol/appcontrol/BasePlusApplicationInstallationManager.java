/*
 * Maps every install and update request onto one abstract installApplication(fileName, flags) call
 * that subclasses implement. The destination decides the flag: internal memory gives
 * INSTALL_INTERNAL, any other value gives INSTALL_EXTERNAL, and updates always use
 * INSTALL_REPLACE_EXISTING. Exceptions from the subclass become a false result and are logged
 * instead of propagating.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.RemoteException;
import app.messagebus.MessageBus;
import app.util2.PackageInspector;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BasePlusApplicationInstallationManager extends BaseApplicationInstallationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BasePlusApplicationInstallationManager.class);

    private static final String FAILED = "Failed";

    @Inject
    public BasePlusApplicationInstallationManager(final PackageManagerHelper packageManagerHelper, final ExecutorService executor,
                                                  final MessageBus messageBus, PackageInspector packageInfoRetriever) {
        super(packageManagerHelper, executor, messageBus, packageInfoRetriever);
    }

    /**
     * Implementations report success as true; any exception they throw is caught by
     * installApplicationInternal.
     */
    protected abstract boolean installApplication(String packageFileName, InstallFlags flags) throws RemoteException, InterruptedException;

    private boolean installApplicationInternal(String packageFileName, InstallFlags installFlag) {
        boolean status;
        try {
            status = installApplication(packageFileName, installFlag);
        } catch (Exception exception) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for code further up the stack to see.
            if (exception instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LOGGER.error(FAILED, exception);
            status = false;
        }

        // This runs for any false result, whether returned by the subclass or caused by an
        // exception, so an exception is logged twice.
        if (!status) {
            LOGGER.error(FAILED);
        }
        return status;
    }

    @Override
    public boolean installApplication(String packageFileName, StorageType destination) {
        // Delegates with a null listener, so both install overloads take the same path.
        return installApplication(packageFileName, destination, null);
    }

    @Override
    public boolean updateApplication(String packageFileName) {
        return updateApplication(packageFileName, null);
    }

    @Override
    public boolean installApplication(String packageFileName, StorageType destination, PendingActionListener listener) {
        // Only INTERNAL_MEMORY selects internal installation. Example: INTERNAL_MEMORY gives
        // INSTALL_INTERNAL, while null or any other destination gives INSTALL_EXTERNAL.
        return installApplicationInternal(packageFileName, (destination == StorageType.INTERNAL_MEMORY) ? InstallFlags.INSTALL_INTERNAL : InstallFlags.INSTALL_EXTERNAL);
    }

    @Override
    public boolean updateApplication(String packageFileName, PendingActionListener listener) {
        // Updates ignore destination and always pass INSTALL_REPLACE_EXISTING.
        return installApplicationInternal(packageFileName, InstallFlags.INSTALL_REPLACE_EXISTING);
    }
}
