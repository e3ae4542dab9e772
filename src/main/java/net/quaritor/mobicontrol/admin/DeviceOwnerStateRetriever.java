package net.quaritor.mobicontrol.admin;

/**
 * Whether the agent manages the whole device (it is the device owner).
 */
public interface DeviceOwnerStateRetriever {

    boolean isWorkManagedDevice();
}
