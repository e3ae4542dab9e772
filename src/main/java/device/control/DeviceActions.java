package device.control;

public interface DeviceActions {

    /**
     * Locks the screen of this device.
     */
    void lockScreen() throws DeviceActionException;

    /**
     * Returns a readable security state, and throws when that state cannot be read.
     */
    String getSecurityStatus() throws DeviceActionException;

    boolean isSupported();

    String sanitize(String data);

    void reboot2(String message) throws DeviceActionException;

    /**
     * Returns true if set of actions are available only for device owners.
     *
     * @return true if set of actions are available only for device owners, false
     * otherwise.
     */
    boolean isDeviceOwnerOnly();

}
