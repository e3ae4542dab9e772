package net.quaritor.mobicontrol.sdcard;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Reading the device's storage volumes (SD card, mounts) failed.
 */
public class SdCardException extends MobiControlException {
    public SdCardException(String message) {
        super(message);
    }

    public SdCardException(Throwable cause) {
        super(cause);
    }

    public SdCardException(String message, Throwable cause) {
        super(message, cause);
    }
}
