package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

/**
 * Allows or prevents the uninstallation of several applications at once.
 */
public interface ApplicationBulkLockManager {

    void disableApplicationsUninstallation(List<String> packageNames);

    void enableApplicationsUninstallation(List<String> packageNames);
}
