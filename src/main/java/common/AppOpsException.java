package common;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * The base of the failures of the agent's operations on the device and its services (the
 * exceptions in app.exceptions2 and the error wrappers); a MobiControlException.
 */
public class AppOpsException extends MobiControlException {

    public AppOpsException() {
    }

    public AppOpsException(final String message) {
        super(message);
    }

    public AppOpsException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public AppOpsException(final Throwable cause) {
        super(cause);
    }
}
