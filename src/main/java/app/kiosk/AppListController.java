package app.kiosk;

import java.util.Collection;

import app.lockdown.ProfileSwitchException;

/**
 * Interface for classes responsible for supporting the different behaviors of the application lists.
 */
public interface AppListController {
    /**
     * Applies the provided list of packages to the interface.
     */
    void applyPackages(Collection<String> packageNames) throws ProfileSwitchException;

    /**
     * Indicates whether the controller is active.
     */
    boolean isActive();
}
