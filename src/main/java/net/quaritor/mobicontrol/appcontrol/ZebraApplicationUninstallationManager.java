package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uninstalls applications silently through the Zebra installation service.
 */
public class ZebraApplicationUninstallationManager extends GenericApplicationUninstallationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZebraApplicationUninstallationManager.class);

    private final ZebraAppInstallationService installationService;

    @Inject
    public ZebraApplicationUninstallationManager(final Context context,
                                              final ZebraAppInstallationService installationService,
                                              final ApplicationLockManager applicationLockManager) {
        super(context, applicationLockManager);
        this.installationService = installationService;
    }

    @Override
    boolean uninstallApplicationInternal(final String packageName, final int options) {
        try {
            return installationService.deleteApplication(packageName, options);
        } catch (Exception e) {
            LOGGER.error("Failed to uninstall {}", packageName, e);
            return false;
        }
    }
}
