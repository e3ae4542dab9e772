package net.quaritor.mobicontrol.phone;

/**
 * Interface for managing phone calls on the device.
 */
public interface PhoneCallManager {

    /**
     * End a call on the device.
     */
    void endCall();
}
