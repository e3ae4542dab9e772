/*
 * Enrollment exception that carries only a message, passed to its parent.
 */
package enrollment2;

public class EnrollmentException2 extends EnrollmentException {
    public EnrollmentException2(String message) {
        super(message);
    }
}
