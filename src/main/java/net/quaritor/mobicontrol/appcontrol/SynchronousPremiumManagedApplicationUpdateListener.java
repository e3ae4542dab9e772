/*
 * Update listener that does the usual notification, result storage and managed-list handling, then
 * schedules a check one minute later. That check puts the package back on the managed installed
 * list if it is installed but missing. All instances share one static single-thread scheduler, so
 * delayed checks from several updates run one after another.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.util2.TimeOutFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronousPremiumManagedApplicationUpdateListener extends SynchronousPremiumManagedApplicationInstallationListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SynchronousPremiumManagedApplicationUpdateListener.class);
    private static final ScheduledExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor();

    /**
     * Delay, in minutes, between handling a result and the follow-up list check.
     */
    private static final long WAIT_MAX_TIMEOUT_MINUTE = 1;
    private final ApplicationInstallationInfoManager installationInfoManager;
    private final String packageName;

    protected SynchronousPremiumManagedApplicationUpdateListener(final TimeOutFactory timeOutFactory,
                                                                 final ApplicationInstallationInfoManager manager, final String packageName, final PackageNotificationSender messageSender,
                                                                 final PendingActionListener pendingActionListener) {
        super(timeOutFactory, manager, packageName, messageSender, pendingActionListener);
        this.packageName = packageName;
        this.installationInfoManager = manager;
    }

    private void doDelayedUpdateCheck() {

        // Re-adds an installed package to the managed installed list if it is missing from it.
        try {
            // Reads the stored installation result through the parent's wait; when that result is
            // false, the list is left unchanged.
            if (isPackageInstalled()) {
                if (!installationInfoManager.getManagedInstalledList().contains(packageName)) {
                    LOGGER.warn("Adding back pkg {{}} to managed list ..", packageName);
                    installationInfoManager.addToManagedInstalledList(packageName);
                    installationInfoManager.commitManagedInstalledList();
                }
            }
        } catch (ManagerGenericException e) {
            // Errors while reading or committing the list are only logged; nothing retries the
            // check.
            LOGGER.error("Error", e);
        }
    }

    @Override
    protected void handleResult(final boolean result) {
        super.handleResult(result);

        // Scheduled after super.handleResult, so the delayed check runs only after the result is
        // stored and the list update has been tried.
        final SynchronousPremiumManagedApplicationUpdateListener reference = this;
        EXECUTOR_SERVICE.schedule(() -> reference.doDelayedUpdateCheck(), WAIT_MAX_TIMEOUT_MINUTE, TimeUnit.MINUTES);
    }

    @Override
    public void onApplicationInstallationFinished(final boolean result) {
        LOGGER.info("Pkg {{}} update completed, status={}", packageName, result);
        this.handleResult(result);
    }
}
