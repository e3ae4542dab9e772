/*
 * Shows a pending lockdown dialog and, when the user confirms, enters lockdown on the execution
 * pipeline. The lockdown enabled flag in the settings store is checked twice: once when the
 * activity is created, to close a stale dialog, and again inside the pipeline task, because the
 * setting can change between showing the dialog and pressing OK.
 */
package net.quaritor.mobicontrol.lockdown;

import android.os.Bundle;

import com.google.inject.Inject;

import execution.Pipeline;
import execution.SimpleTask;

import lockdown.LockdownController3;

import app.lockdown.ProfileSwitchException;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.MessageBoxDialog;
import net.quaritor.mobicontrol.ui.PolicyDialogActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericLockdownPendingActionActivity extends PolicyDialogActivity {
    /**
     * Used for the close-on-create message and for profile switch failures raised in the pipeline
     * task.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericLockdownPendingActionActivity.class);
    public static final int JELLY_BEAN = 16;

    @Inject
    private LockdownController3 lockdownProcessor;

    @Inject
    private LockdownSettingsStore lockdownStorage;

    @Inject
    private Pipeline executionPipeline;

    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        // If lockdown was turned off before the dialog appeared there is nothing to confirm, so
        // the activity closes itself right away.
        if (!lockdownStorage.isLockdownEnabled()) {
            LOGGER.error("closing dialog as lockdown is turned off already");
            finish();
        }
    }

    @Override
    protected void onMessageBoxOkPressed() {
        // Entering lockdown is queued on the pipeline rather than run on the UI thread that
        // handled the button press.
        executionPipeline.execute(new SimpleTask<Void, ProfileSwitchException>() {


            @Override
            protected void executeInternal() throws ProfileSwitchException {
                try {
                    // Rechecked here because lockdown may have been turned off while the task
                    // waited in the pipeline; in that case the task does nothing.
                    if (lockdownStorage.isLockdownEnabled()) {
                        lockdownProcessor.enterLockdown();
                    }
                } catch (ProfileSwitchException e) {
                    // The failure is logged and then rethrown so the pipeline still sees the task
                    // fail.
                    LOGGER.error("Exception", e);
                    throw e;
                }
            }
        });
    }

    @Override
    protected void setMessageBoxHandler(final MessageBoxDialog dialog) {
        // Dismissing the dialog goes to the base activity's dismiss handling.
        dialog.setOnDismissListener(new DismissListener());
    }

    @Override
    protected void setTextMessages(final MessageBoxDialog dialog) {
        dialog.setTitle(getString(R.string.str_pending_generic_lockdown_config_required_description));
        dialog.setMessage(getString(R.string.str_pending_generic_lockdown_post_jelly_bean_description));
    }

    /**
     * Adds nothing to the inherited listener; it exists only so setMessageBoxHandler can create a
     * concrete instance.
     */
    private class DismissListener extends InternalOnDismissListener {
    }

}
