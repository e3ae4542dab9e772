package app.launch;

/**
 * The activity that a kiosk item names could not be started.
 */
public class LaunchActivityException extends LaunchException {
    public LaunchActivityException(final Throwable cause) {
        super(cause);
    }
}
