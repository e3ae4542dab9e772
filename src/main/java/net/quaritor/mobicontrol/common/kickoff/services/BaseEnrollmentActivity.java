/*
 * Base for enrollment screens that shows and hides a subclass-supplied progress dialog on the UI
 * thread. It also reopens the kickoff screen as the top of its task.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import android.app.Dialog;
import android.content.Intent;

import enrollment2.EnrollmentView2;

import net.quaritor.mobicontrol.ui.BaseFragmentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseEnrollmentActivity extends BaseFragmentActivity implements EnrollmentView2 {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseEnrollmentActivity.class);

    @Override
    public void dismissProgressDialog() {
        // getProgressDialog() is evaluated when the method reference is created, on the calling
        // thread; only dismiss itself runs on the UI thread.
        runOnUiThread(getProgressDialog()::dismiss);
    }

    @Override
    public void showProgressDialog() {
        // A finishing activity returns here without showing the dialog.
        if (isFinishing()) {
            return;
        }

        runOnUiThread(getProgressDialog()::show);
    }

    protected abstract Dialog getProgressDialog();

    @Override
    public void startKickoffScreen() {
        LOGGER.debug("Call");
        // CLEAR_TOP removes activities above an existing kickoff instance, NEW_TASK allows the
        // start from any task, and setPackage keeps the intent inside this app.
        Intent kickoffActivityIntent = new Intent(this, EnrollmentKickoffActivity.class);
        kickoffActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        kickoffActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        kickoffActivityIntent.setPackage(getPackageName());
        startActivity(kickoffActivityIntent);
    }
}
