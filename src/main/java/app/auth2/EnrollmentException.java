/*
 * Common base for the enrollment types. fillInStackTrace returns this, so no stack trace is
 * recorded.
 */
package app.auth2;

public abstract class EnrollmentException extends Exception {
    @Override
    public final synchronized Throwable fillInStackTrace() {
        return this;
    }
}
