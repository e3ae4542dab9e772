/*
 * Enrollment failure described only by a message, with no wrapped cause.
 */
package enrollment2;

public class EnrollmentMessageException extends EnrollmentException {

    public EnrollmentMessageException(String message) {
        super(message);
    }
}
