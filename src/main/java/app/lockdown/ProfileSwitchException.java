package app.lockdown;

/**
 * Entering, leaving or switching a lockdown profile failed.
 */
public class ProfileSwitchException extends Exception {
    public ProfileSwitchException(String message) {
        super(message);
    }

    public ProfileSwitchException(String message, Throwable cause) {
        super(message, cause);
    }
}
