/*
 * Enrollment failure that always carries the underlying cause with its message.
 */
package enrollment2;

public class EnrollmentCauseException extends EnrollmentException {

    public EnrollmentCauseException(String message, Throwable cause) {
        super(message, cause);
    }
}
