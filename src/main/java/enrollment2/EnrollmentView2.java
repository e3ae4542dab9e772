/*
 * View operations the enrollment screen base needs: progress dialog, kickoff screen and finishing.
 */
package enrollment2;

import app.setup.Finishable;

public interface EnrollmentView2 extends Finishable {
    void dismissProgressDialog();

    @Override
    void finish();

    void showProgressDialog();

    void startKickoffScreen();
}
