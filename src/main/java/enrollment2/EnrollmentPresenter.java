/*
 * Contract between the enrollment screen and its presenter: lifecycle hooks, commands that start,
 * retry, cancel or finish enrollment, state queries, and calls that push errors, status and
 * dialogs to the view.
 */
package enrollment2;

public interface EnrollmentPresenter {
    void cancelEnrollment();

    void clearState();

    void dismissDialog();

    void finishEnrollment();

    EnrollmentFormController getModel();

    String getEnrollmentId();

    String getMessage();

    String getTitle();

    EnrollmentCallbacks getView();

    boolean isEnrolling();

    boolean isProvisioned();

    void onResume();

    void refreshView();

    void retryEnrollment();

    void showError(String error);

    void showPrivacy();

    void showStatus(String status);

    void showHelp();

    /** Scanned text for the form (the scanner's result). */
    void processScannerInput(String inputData);

    void startEnrollment();
}
