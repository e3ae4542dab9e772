package enrollment2;

import app.events2.Task2;

/**
 * Extension for {@link EnrollmentModel} callback.
 */
public interface EnrollmentModelCallback extends Task2 {
    /**
     * Receives a built EnrollmentModel; implementations are also Task2 tasks.
     */
    void onEnrollmentModel(EnrollmentModel enrollmentModel);
}
