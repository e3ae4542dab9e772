package net.quaritor.mobicontrol.appcontrol;

/**
 * Allows or prevents the installation and the uninstallation of applications.
 */
public interface ApplicationLockManager {

    void disableApplicationInstallation(String packageName);

    void enableApplicationInstallation(String packageName);

    void disableApplicationUninstallation(String packageName);

    /**
     * @param force true to lift the block even where the platform keeps it by default
     */
    void enableApplicationUninstallation(String packageName, boolean force);
}
