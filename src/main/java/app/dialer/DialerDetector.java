package app.dialer;

/**
 * Tells whether the lockdown profile lets the user reach a dialer, so that the phone app is not
 * blocked while in lockdown.
 */
public interface DialerDetector {
    boolean isDialerDetected();
}
