package app.battery;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Provide an exception for cases when battery optimization functions fail or could not be done.
 */
public class BatteryOptimizationException extends MobiControlException {
    /**
     * Constructor for BatteryOptimizationException.
     *
     * @param message - The error message
     */
    public BatteryOptimizationException(final String message) {
        super(message);
    }

    /**
     * Constructor for BatteryOptimizationException.
     *
     * @param message   - The error message
     * @param throwable - Cause of the error
     */
    public BatteryOptimizationException(final String message, final Throwable throwable) {
        // Keeps the underlying failure as the cause, so the original RemoteException,
        // SecurityException or MX error stays in the stack trace.
        super(message, throwable);
    }
}
