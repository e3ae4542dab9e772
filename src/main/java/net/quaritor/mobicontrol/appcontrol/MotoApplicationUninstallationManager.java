package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uninstalls applications silently through the Motorola installer service
 * (MotoAppInstallationService). A failure, thrown or reported, ends in false.
 */
public class MotoApplicationUninstallationManager extends GenericApplicationUninstallationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(MotoApplicationUninstallationManager.class);

    private final MotoAppInstallationService installationService;

    @Inject
    public MotoApplicationUninstallationManager(final Context context,
                                                final MotoAppInstallationService installationService,
                                                final ApplicationLockManager applicationLockManager) {
        super(context, applicationLockManager);
        this.installationService = installationService;
    }

    @Override
    boolean uninstallApplicationInternal(final String packageName, final int options) {
        try {
            return installationService.uninstallApplication(packageName, options);
        } catch (Exception e) {
            LOGGER.error("Failed to uninstall {}", packageName, e);
            return false;
        }
    }
}
