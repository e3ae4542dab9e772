/*
 * Uninstaller contract; the one-argument form calls the two-argument form with 0 as the second
 * argument.
 */
package net.quaritor.mobicontrol.appcontrol;

public interface PackageUninstallerAdapter {
    boolean uninstallApplication(String applicationId, int versionCode) throws InterruptedException;

    default boolean uninstallApplication(String applicationId) throws InterruptedException {
        return uninstallApplication(applicationId, 0);
    }
}
