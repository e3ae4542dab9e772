/*
 * Checked error for accessibility operations; the two-argument form keeps the underlying failure,
 * such as a RemoteException, as its cause.
 */
package accessibility2;

import net.quaritor.mobicontrol.MobiControlException;

public class AccessibilityException extends MobiControlException {
    public AccessibilityException(String message) {
        super(message);
    }

    public AccessibilityException(String message, Throwable cause) {
        super(message, cause);
    }
}
