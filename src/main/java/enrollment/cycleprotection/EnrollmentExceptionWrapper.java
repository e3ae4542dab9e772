/*
 * Checked wrapper that lets an enrollment exception be thrown where a checked Exception is
 * expected.
 */
package enrollment.cycleprotection;

import app.auth2.EnrollmentException;

/**
 * Checked exception that carries an enrollment exception.
 */
public class EnrollmentExceptionWrapper extends Exception {
    private final EnrollmentException enrollmentException;

    public EnrollmentExceptionWrapper(EnrollmentException enrollmentException) {
        // The superclass no-arg constructor runs, so getMessage and getCause return null.
        this.enrollmentException = enrollmentException;
    }

    public EnrollmentException getEnrollmentException() {
        return enrollmentException;
    }
}
