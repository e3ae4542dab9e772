package net.quaritor.mobicontrol.appcontrol;

/**
 * Uninstalls applications.
 */
public interface ApplicationUninstallationManager {

    /**
     * @param options {@link ApplicationUninstallationOptions} flags
     * @return true when the uninstallation succeeded or was handed on
     */
    boolean uninstallApplication(String packageName, int options);
}
