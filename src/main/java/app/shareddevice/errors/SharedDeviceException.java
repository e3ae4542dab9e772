package app.shareddevice.errors;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Common parent of the shared-device exceptions. It extends MobiControlException, so one catch
 * clause covers them all, and its constructors forward directly to that class.
 */
public class SharedDeviceException extends MobiControlException {
    public SharedDeviceException(String message) {
        super(message);
    }

    public SharedDeviceException(Throwable cause) {
        super(cause);
    }

    public SharedDeviceException(String message, Throwable cause) {
        super(message, cause);
    }
}
