package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A failure of a package or application manager call.
 */
public class ManagerGenericException extends MobiControlException {

    public ManagerGenericException(final String message) {
        super(message);
    }

    public ManagerGenericException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ManagerGenericException(final Throwable cause) {
        super(cause);
    }
}
