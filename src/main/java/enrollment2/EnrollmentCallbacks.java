package enrollment2;

/**
 * Callbacks the validator uses to report URL checks, errors and outcomes.
 */
public interface EnrollmentCallbacks {
    void onEndValidateUrl();

    void onResult(boolean z, EnrollmentModel enrollmentModel);

    void onStartValidateUrl();

    void onValidationComplete();

    void onValidationError(String str);

    void setupAndStartEnrollment(EnrollmentModel enrollmentModel);
}
