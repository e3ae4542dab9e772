/*
 * Shows a dialog fragment that asks for new credentials after a sync result read from its
 * arguments, handing the dialog itself to an AuthCredentialsUIHelper. onCreate injects members and
 * creates the helper, so setPendingActionType and the lifecycle callbacks depend on it having run.
 * Cancelling forwards to the helper, dismissing finishes the hosting activity when the arguments
 * flag an installer, and pausing turns reconnection back on.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.inject.Inject;

import app.pending.PendingActionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.dialog2.ShowableDialogFragment;

import comm.messages.SyncResult;
import comm.messages.ErrorBundles;

import app.accounts.ConnectionSettings2;

import net.quaritor.mobicontrol.InjectorAccess;

/**
 * Auth fragment.
 */
public class AuthCredentialsFragment extends ShowableDialogFragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthCredentialsFragment.class);

    private AuthCredentialsUIHelper uiHelper;

    @Inject
    private ConnectionSettings2 connectionSettings;


    public void setPendingActionType(final PendingActionType pendingAction) {
        // Only usable after onCreate, since the helper is created there.
        uiHelper.setPendingActionType(pendingAction);
    }

    /**
     * Call the cancel method if the user cancels the auth operation (e.g. pressing the back button)
     *
     * @param dialog the dialog
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        LOGGER.debug("canceling");
        uiHelper.cancel();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InjectorAccess.getInjector().injectMembers(this);

        uiHelper = new AuthCredentialsUIHelper(this);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final SyncResult error = ErrorBundles.fromBundle(getArguments());

        // Only these three authentication results ask for both username and password; every other
        // result leads to the password-only dialog.
        final boolean askForUserAndPassword = error == SyncResult.SYNC_RESULT_AUTH_REQUIRED
                || error == SyncResult.SYNC_RESULT_AUTH_FAIL
                || error == SyncResult.SYNC_RESULT_AUTH_SSO_OR_LDAP_REQUIRED;

        return askForUserAndPassword
                ? uiHelper.showNewUsernamePasswordDialog(error)
                : uiHelper.showNewPasswordDialog(error);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        final Bundle args = getArguments();
        final Activity activity = getActivity();
        // Both are needed to read the installer flag and finish the activity, so a dismissal on a
        // detached or argument-less fragment throws.
        if (args == null || activity == null) {
            throw new IllegalStateException("Unexpected null arguments or un-attached fragment");
        }
        final boolean isInstaller = args.getBoolean("installer", false);
        if (isInstaller) {
            activity.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the disabled reconnect state whenever the fragment pauses, whatever the outcome
        // of the dialog.
        connectionSettings.setReconnectDisabled(false);
    }
}
