package net.quaritor.mobicontrol.admin;

/**
 * Turns on the agent's device admin through the device's management API, without asking the user.
 * Each device admin lifecycle module binds the implementation for its device.
 */
public interface MdmDeviceAdministrationManager {

    void enableAdmin() throws DeviceAdminException;
}
