/*
 * Supplies the uninstall step for BaseUninstallCommand, which is built with an ApplicationManager.
 * The package name and flags are passed to ApplicationInstallationService, and its result is
 * returned as a boolean. A service exception is logged and reported as false, so no exception
 * leaves this method.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implement the uninstall command
 */
public class MdmUninstallCommand extends BaseUninstallCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(MdmUninstallCommand.class);

    private final ApplicationInstallationService applicationInstallationService;

    @Inject
    MdmUninstallCommand(final ApplicationInstallationService applicationInstallationService,
                        final ApplicationManager applicationManager) {
        super(applicationManager);
        this.applicationInstallationService = applicationInstallationService;
    }

    @Override
    protected boolean uninstallApplication(final String packageName, final int flags) {
        boolean status;

        try {
            // The flags value is passed through unchanged; this class never reads or alters it.
            status = applicationInstallationService.uninstallApplication(packageName, flags);
        } catch (ApplicationServiceException e) {
            LOGGER.error("Uninstallation failed", e);
            status = false;
        }
        // The outcome is logged at debug level for both success and failure.
        LOGGER.debug("Uninstallation of package {}, status: {}", packageName, status);
        return status;
    }
}
