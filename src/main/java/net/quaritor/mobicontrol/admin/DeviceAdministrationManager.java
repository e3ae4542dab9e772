package net.quaritor.mobicontrol.admin;

/**
 * The agent's device admin on this device: whether it is active, and turning it off. Each device
 * admin module binds the implementation for its vendor.
 */
public interface DeviceAdministrationManager {

    boolean isAdminActive();

    void disableAdmin() throws DeviceAdminException;

    /**
     * True when the admin may be activated without asking the user.
     */
    boolean shouldActivateSilently();

    boolean isDeviceRooted();
}
