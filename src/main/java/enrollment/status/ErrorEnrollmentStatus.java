/*
 * Error status carrying a Throwable: it defaults to the error code, the no-argument form stores a
 * null error, and the third constructor lets callers pass any status code.
 */
package enrollment.status;

public class ErrorEnrollmentStatus extends TallaZoStatus<Throwable> {
    public ErrorEnrollmentStatus() {
        this(null);
    }

    public ErrorEnrollmentStatus(Throwable error) {
        super(EnrollmentStatusCode.STATUS_ERROR, error);
    }

    public ErrorEnrollmentStatus(@EnrollmentStatusCode int statusCode, Throwable error) {
        super(statusCode, error);
    }
}
