package net.quaritor.mobicontrol.admin;

/**
 * Tells whether the device is rooted. Each root detector module binds the detector for its device.
 */
public interface DeviceRootDetector {

    boolean isDeviceRooted();
}
