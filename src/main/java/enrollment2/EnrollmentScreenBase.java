/*
 * Base for enrollment screens that answers the validator's callbacks by passing the model on and
 * finishing the view.
 */
package enrollment2;

import lifecycle.ScreenLifecycle;

public abstract class EnrollmentScreenBase implements EnrollmentCallbacks, ScreenLifecycle {
    private final EnrollmentModelCallback configurationManager;
    private final EnrollmentView2 view;

    @Override
    public void onResult(boolean success, EnrollmentModel enrollmentModel) {
    }

    public abstract void onStart();

    public EnrollmentScreenBase(EnrollmentView2 enrollmentView2, EnrollmentModelCallback enrollmentModelCallback) {
        this.view = enrollmentView2;
        this.configurationManager = enrollmentModelCallback;
    }

    public abstract void onBackPressed();

    @Override
    public void onValidationComplete() {
        this.view.finish();
    }

    @Override
    public void setupAndStartEnrollment(EnrollmentModel enrollmentModel) {
        this.configurationManager.onEnrollmentModel(enrollmentModel);
        this.view.startKickoffScreen();
    }
}
