/*
 * Callbacks through which the enrollment validator reports URL checks, validation errors, results
 * and the go-ahead to start enrollment.
 */
package enrollment2;

public interface EnrollmentCallbacks {
    void onEndValidateUrl();

    void onResult(boolean success, EnrollmentModel enrollmentModel);

    void onStartValidateUrl();

    void onValidationComplete();

    void onValidationError(String error);

    void setupAndStartEnrollment(EnrollmentModel enrollmentModel);
}
