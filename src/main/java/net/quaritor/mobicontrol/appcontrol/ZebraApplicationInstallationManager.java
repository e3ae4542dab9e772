/*
 * Turns install and update requests into calls on the injected installation service and passes
 * back its boolean outcome. An install picks an internal or external target from the storage type
 * through getInstallationTarget. An update always asks to replace the existing package. The
 * two-argument overloads forward a null listener to the three-argument forms, and subclasses can
 * override those forms to put another install path in front of this one. A false result is logged
 * as an error and returned unchanged.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import app.messagebus.MessageBus;
import app.util2.PackageInspector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZebraApplicationInstallationManager extends BaseApplicationInstallationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZebraApplicationInstallationManager.class);

    private static final String FAILED = "Failed";

    private final ZebraAppInstallationService installationService;

    @Inject
    public ZebraApplicationInstallationManager(final ZebraAppInstallationService installationService, final PackageManagerHelper packageManagerHelper, final ExecutorService executorService, final MessageBus messageBus, final PackageInspector messageSender) {
        super(packageManagerHelper, executorService, messageBus, messageSender);
        this.installationService = installationService;
    }

    @Override
    public boolean installApplication(final String packageName, final StorageType storageType) {
        return installApplication(packageName, storageType, null);
    }

    @Override
    public boolean updateApplication(final String packageName) {
        return updateApplication(packageName, null);
    }

    @Override
    public boolean installApplication(final String packageName, final StorageType storageType, final PendingActionListener pendingActionListener) {
        final InstallFlags flag = getInstallationTarget(storageType);
        final boolean result = installationService.installApplication(packageName, flag);
        if (!result) {
            LOGGER.error(FAILED);
        }
        return result;
    }

    @Override
    public boolean updateApplication(final String packageName, final PendingActionListener pendingActionListener) {
        // The storage type plays no part here; the replace flag is the only flag passed for an
        // update.
        final boolean result = installationService.installApplication(packageName, InstallFlags.INSTALL_REPLACE_EXISTING);
        if (!result) {
            LOGGER.error(FAILED);
        }
        return result;
    }

    /**
     * INTERNAL_MEMORY maps to INSTALL_INTERNAL, and every other value, null included, maps to
     * INSTALL_EXTERNAL. The method is package-private so the subclass in this package can reuse
     * the same mapping.
     */
    InstallFlags getInstallationTarget(final StorageType storageType) {
        return storageType == StorageType.INTERNAL_MEMORY
                ? InstallFlags.INSTALL_INTERNAL
                : InstallFlags.INSTALL_EXTERNAL;
    }
}
