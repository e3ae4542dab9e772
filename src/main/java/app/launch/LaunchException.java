package app.launch;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Launching what a URI or intent names failed.
 */
public class LaunchException extends MobiControlException {

    public LaunchException(final Throwable cause) {
        super(cause);
    }

    public LaunchException(final String message) {
        super(message);
    }

    public LaunchException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
