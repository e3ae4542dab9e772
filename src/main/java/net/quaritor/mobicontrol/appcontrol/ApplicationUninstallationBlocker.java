package net.quaritor.mobicontrol.appcontrol;

/**
 * Interface to manage blocking of application uninstallation.
 */
public interface ApplicationUninstallationBlocker {
    /**
     * Whether uninstall of the package is currently blocked.
     */
    boolean isUninstallBlocked(String packageName);

    /**
     * A block of true prevents uninstall; false allows it again.
     */
    void setUninstallBlocked(String packageName, boolean block);
}
