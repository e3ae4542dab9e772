/*
 * Root of the enrollment exception types here, built from a message alone or from a message with a
 * cause.
 */
package enrollment2;

import net.quaritor.mobicontrol.MobiControlException;

public class EnrollmentException extends MobiControlException {

    public EnrollmentException(String message) {
        super(message);
    }

    public EnrollmentException(String message, Throwable cause) {
        super(message, cause);
    }
}
