/*
 * Bulk lock manager that accepts package lists for enabling or disabling uninstallation and
 * ignores them, so no package's state changes.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

public class NoopApplicationBulkLockManager implements ApplicationBulkLockManager {
    @Override
    public void disableApplicationsUninstallation(List<String> packageNames) {
        // No-op
    }

    @Override
    public void enableApplicationsUninstallation(List<String> packageNames) {
        // No-op
    }
}
