package enrollment2;

/**
 * Listener for enrollment start, finish and retry on a model, plus validation error text.
 */
public interface EnrollmentListener {
    void onEnrollFinish(EnrollmentModel enrollmentModel);

    void onEnrollRetry(EnrollmentModel enrollmentModel);

    void onEnrollStart(EnrollmentModel enrollmentModel);

    void onValidationError(String error);
}
