package failures;

import app.provisioning.model.ErrorResponse;

/**
 * The deployment server refused an enrolment request with an error body: the first error response
 * of the body, whose code and additional information the error handlers turn into an enrolment
 * exception.
 */
public class EnrollmentFailure extends Exception {
    private final ErrorResponse enrollmentErrorResponse;

    public EnrollmentFailure(ErrorResponse enrollmentErrorResponse) {
        super(enrollmentErrorResponse == null ? null : "Enrollment failed: " + enrollmentErrorResponse.getErrorCode());
        this.enrollmentErrorResponse = enrollmentErrorResponse;
    }

    public ErrorResponse getEnrollmentErrorResponse() {
        return enrollmentErrorResponse;
    }
}
