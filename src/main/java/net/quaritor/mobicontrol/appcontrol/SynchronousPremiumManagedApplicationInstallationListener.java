/*
 * Blocking installation listener that, on success, also records the package in the managed
 * installed list. handleResult first runs the parent logic, which sends the notification, stores
 * the result and signals the waiter. It then adds the package to the list and commits it, but only
 * if the list does not already contain it.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.util2.TimeOutFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronousPremiumManagedApplicationInstallationListener extends SynchronousApplicationInstallationListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SynchronousPremiumManagedApplicationInstallationListener.class);
    private final ApplicationInstallationInfoManager installationInfoManager;
    /**
     * A copy of the package name, because the parent's field is private.
     */
    private final String packageName;

    protected SynchronousPremiumManagedApplicationInstallationListener(final TimeOutFactory timeOutFactory,
                                                                       final ApplicationInstallationInfoManager manager, final String packageName, final PackageNotificationSender packageNotificationSender,
                                                                       final PendingActionListener pendingActionListener) {
        super(timeOutFactory, packageName, packageNotificationSender, pendingActionListener);
        this.packageName = packageName;
        this.installationInfoManager = manager;
    }

    @Override
    protected void handleResult(final boolean result) {
        // The parent signals the waiter first, so the waiting thread may resume before the list
        // update below has finished.
        super.handleResult(result);

        // A failed install leaves the list untouched; the contains check stops a reinstall from
        // adding a duplicate entry.
        if (result) {
            try {
                // Adding pkg to list of managed install list.
                if (!installationInfoManager.getManagedInstalledList().contains(packageName)) {
                    installationInfoManager.addToManagedInstalledList(packageName);
                    installationInfoManager.commitManagedInstalledList();
                }
            } catch (ManagerGenericException managerGenericException) {
                // A failed save is only logged, so the waiting caller still sees the installation
                // result that the parent already stored.
                LOGGER.error("Error saving installed list to preferences", managerGenericException);
            }
        }
    }

    @Override
    public void onApplicationInstallationFinished(final boolean result) {
        LOGGER.info("Pkg {{}} installation completed, status={}", packageName, result);
        handleResult(result);
    }

}
