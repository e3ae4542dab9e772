/*
 * Collects credentials in password-only or username-and-password dialogs for an
 * AuthCredentialsFragment, builds those dialogs, and acts on the result. The show methods build
 * each dialog with an AlertDialogContentBuilder, flag a failed earlier sync on the password field,
 * and wire the OK and Cancel buttons. OK checks the inputs through hasErrorInInput and then runs
 * success, which clears pending actions of the configured type, stores the credentials in the
 * EnrollmentManager and sends a device-info message. After that, onPositiveClick publishes the
 * completion message and dismisses the fragment. Cancel publishes a cancelled completion and
 * dismisses.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.inject.Inject;

import app.util2.Password;
import app.util2.StringUtils;

import app.control.MessageType;

import app.agent.EnrollmentManager;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;

import app.pending.PendingActionType;
import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;

import comm.messages.SyncResult;

import toast.ToastManager;

import app.dialog.IconType;

/**
 * Helper for an AuthCredentialsUI.
 */
public class AuthCredentialsUIHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthCredentialsUIHelper.class);

    @Inject
    private EnrollmentManager agentManager;

    @Inject
    private MessageBus messageBus;

    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    private ToastManager toastManager;

    /**
     * Sets which pending actions are deleted on success; DS_AUTH unless setPendingActionType is
     * called before OK is pressed.
     */
    private PendingActionType pendingActionType = PendingActionType.DS_AUTH;

    private final AuthCredentialsFragment dialog;

    public AuthCredentialsUIHelper(final AuthCredentialsFragment dialog) {
        // Fills the @Inject fields from the shared injector, so they are usable once the
        // constructor returns.
        InjectorAccess.getInjector().injectMembers(this);
        this.dialog = dialog;
    }

    /**
     * Returns true and shows an error on the layout when the field is empty after trimming;
     * otherwise it clears any earlier error and returns false. If the layout or the text field is
     * null, it returns false and the field counts as valid.
     */
    private static boolean hasErrorInInput(final Context context, final TextInputLayout layout, final EditText editText, boolean isUserName) {
        if (layout != null && editText != null) {
            if (editText.getText().toString().trim().isEmpty()) {
                // Whitespace-only input such as "   " is wiped to "" so the field holds nothing
                // when the error shows.
                editText.setText("");

                String errorMessage = isUserName
                        ? context.getResources().getString(R.string.username_cannot_be_empty_error)
                        : context.getResources().getString(R.string.password_cannot_be_empty_error);

                layout.setError(errorMessage);
                return true;
            } else {
                layout.setError(null);
            }
        }
        return false;
    }

    /**
     * Treats both the full and the simple auth-failure results as a failed sign-in; any other
     * result, null included, is not.
     */
    private static boolean isAuthFailed(SyncResult syncResult) {
        return syncResult == SyncResult.SYNC_RESULT_AUTH_FAIL || syncResult == SyncResult.SYNC_RESULT_AUTH_SIMPLE_FAIL;
    }

    /**
     * Catches bus failures here, so the caller still goes on to onPositiveClick even when the
     * device-info message could not be sent.
     */
    private void success(String userName, Password password) {
        try {
            successInternal(userName, password);
        } catch (MessageBusException e) {
            LOGGER.error("failed sending reconnect message", e);
            toastManager.show(e.getMessage());
        }
    }

    /**
     * Order matters: pending actions are removed and the credentials are stored before the send.
     * If send throws, those earlier changes stay in place.
     */
    private void successInternal(String userName, Password password) throws MessageBusException {
        pendingActionManager.deletePendingActionsOfType(pendingActionType);
        // A null user name, as passed by the password-only dialog, keeps the stored user name
        // unchanged.
        if (userName != null) {
            agentManager.setUserName(userName);
        }
        agentManager.setPendingTask(password);
        messageBus.send(MessageType.SEND_DEVICEINFO.asMessage());
    }

    /**
     * Publishes the completion message with "cancelled" so listeners can tell it apart from
     * "success".
     */
    void cancel() {
        messageBus.publish(Message2.create("net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED", "cancelled"));
        dialog.dismiss();
    }

    void onPositiveClick() {
        messageBus.publish(Message2.create("net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED", "success"));
        dialog.dismiss();
    }

    public void setPendingActionType(PendingActionType pendingActionType) {
        this.pendingActionType = pendingActionType;
    }

    /**
     * Shows a dialog for new authentication to input password.
     *
     * @param result the sync result.
     */
    public Dialog showNewPasswordDialog(SyncResult result) {
        final Context context = dialog.getContext();
        // Without an attached context no dialog can be built, so this returns null and callers
        // must allow for that.
        if (context == null) {
            LOGGER.error("Context is null. Cannot show dialog for authentication.");
            return null;
        }
        AlertDialogContentBuilder builder =
                AlertDialogContentBuilder
                        .createAlertDialogContentBuilder(context)
                        .setIcon(IconType.NONE)
                        .setTitle(R.string.password_title)
                        .setHasPasswordInputs()
                        .showErrorWhenEmpty();

        final TextInputLayout passwordLayout = builder.getPasswordLayout();
        final EditText passwordEditText = builder.getPasswordEditText();

        // The failure text goes on the password field because a rejected sign-in is shown as a
        // wrong password.
        if (isAuthFailed(result)) {
            passwordLayout.setError(context.getResources().getString(R.string.auth_failed_title));
        } else {
            passwordLayout.setError(null);
        }

        builder.setPositiveButton(
                context.getResources().getString(R.string.str_btn_ok),
                (dialog1, which) -> {
                    // When the field is empty, nothing is stored or published.
                    if (!hasErrorInInput(context, passwordLayout, passwordEditText, false)) {
                        success(Password.of(passwordEditText.getText()));
                        onPositiveClick();
                    }
                })

                .setNegativeButton(
                        Color.GRAY,
                        context.getResources().getString(R.string.str_btn_cancel),
                        (dialog, which) -> cancel());

        return builder.create();
    }

    /**
     * Shows a dialog for new authentication to input username and password.
     *
     * @param result the sync result.
     */
    public Dialog showNewUsernamePasswordDialog(SyncResult result) {
        final Context context = dialog.getContext();
        if (context == null) {
            LOGGER.error("Context is null. Cannot show dialog for authentication.");
            return null;
        }
        AlertDialogContentBuilder builder =
                AlertDialogContentBuilder
                        .createAlertDialogContentBuilder(context)
                        .setIcon(IconType.NONE)
                        .setTitle(R.string.password_title)
                        .setHasUsernamePasswordInputs()
                        .showErrorWhenEmpty();

        final TextInputLayout userNameLayout = builder.getUsernameLayout();
        final TextInputLayout passwordLayout = builder.getPasswordLayout();
        final EditText userNameEditText = builder.getUsernameEditText();
        final EditText passwordEditText = builder.getPasswordEditText();

        // Pre-fills the user name field with the stored name, if there is one, so only the
        // password has to be typed again.
        String userName = agentManager.getUserName();
        if (!StringUtils.isEmpty(userName)) {
            userNameEditText.setText(userName);
        }

        if (isAuthFailed(result)) {
            passwordLayout.setError(dialog.getResources().getString(R.string.auth_failed_title));
        } else {
            passwordLayout.setError(null);
        }

        builder.setPositiveButton(
                context.getResources().getString(R.string.str_btn_ok),
                (dialog1, which) -> {
                    // Because of short-circuit evaluation, an empty user name stops the check
                    // before the password field is checked, so only one error shows at a time.
                    if (!hasErrorInInput(context, userNameLayout, userNameEditText, true)
                            && !hasErrorInInput(context, passwordLayout, passwordEditText, false)) {

                        Password password = Password.of(passwordEditText.getText());
                        success(userNameEditText.getText().toString(), password);
                        onPositiveClick();
                    }
                })
                .setNegativeButton(
                        Color.GRAY,
                        context.getResources().getString(R.string.str_btn_cancel),
                        (dialog2, which) -> cancel());

        return builder.create();
    }

    /**
     * The password-only path passes a null user name, so successInternal leaves the stored name
     * alone.
     */
    private void success(Password password) {
        success(null, password);
    }
}
