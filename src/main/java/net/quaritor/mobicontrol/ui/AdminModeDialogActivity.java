/*
 * Shows one admin-mode dialog at a time, chosen by the "dialog_type" int extra of the launching or
 * newest intent: password entry, a lockout notice, an indeterminate progress spinner, or none.
 * dispatchDialog first dismisses any open dialog, then builds the new one and keeps it in a weak
 * reference, so later calls can dismiss it or find its input field. Lockout checks and password
 * attempts go to AdminModeDialogViewModel, stamped with SystemClock.elapsedRealtime(). When the
 * activity is recreated, onSaveInstanceState stores the field text in the view model, and
 * onRestoreInstanceState puts it back into the dialog that onCreateInternal rebuilt.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.dialog.IconType;
import androidx.core.content.ContextCompat;
import app.util2.Password;

import java.lang.ref.WeakReference;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity which shows dialogs (password input, progress) for admin mode.
 */
public class AdminModeDialogActivity extends BaseFragmentActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(AdminModeDialogActivity.class);

    /**
     * Null when no dialog is recorded; a cleared reference is treated the same way.
     */
    private WeakReference<Dialog> currentDialog;
    /**
     * Taken from ViewModelProvider, so it survives configuration changes while the activity and
     * its dialogs are rebuilt.
     */
    private AdminModeDialogViewModel viewModel;

    private void closeActiveDialog() {
        if (currentDialog != null) {
            Dialog dialog = currentDialog.get();
            if (dialog != null) {
                dialog.dismiss();
            }
            // Reset so getPasswordField returns null until the next dialog is recorded.
            currentDialog = null;
        }
    }

    private void createAdminModePasswordDialog() {
        LOGGER.debug("Creating password dialog");
        AlertDialogContentBuilder contentBuilder = AlertDialogContentBuilder.createAlertDialogContentBuilder(this)
                .setHasEditText(true)
                .setIcon(IconType.NONE)
                .setTitle(R.string.administrator_password);

        contentBuilder.setPositiveButton(R.string.messagebox_ok, (dialog, which) -> {
            EditText passwordField = contentBuilder.getEditText();
            Preconditions.checkNotNull(passwordField);
            Preconditions.checkNotNull(viewModel);

            // Password is used in try-with-resources, so it is closed when the block ends, on
            // success or failure.
            try (Password password = Password.of(passwordField.getText())) {
                // The text is wiped from the field once it has been copied into password.
                passwordField.setText("");
                dialog.dismiss();
                // Only a failed attempt finishes the activity here; on success it stays open.
                boolean result = viewModel.tryEnterAdminMode(password, SystemClock.elapsedRealtime());
                if (!result) {
                    // on failure close this activity
                    finish();
                }

            }
        }).setNegativeButton(ContextCompat.getColor(this, R.color.secondary_grey_text_color), getResources().getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            finish();
        });

        // Not cancelable, so back or an outside tap cannot close it; only its two buttons can.
        Dialog dialog = contentBuilder.setCancelable(false).create();


        // The builder was told to include an edit text, which it returns here.
        EditText passwordField = contentBuilder.getEditText();
        // The password variation is combined with the text class so the input is masked.
        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordField.setVisibility(View.VISIBLE);

        dialog.show();
        currentDialog = new WeakReference<>(dialog);
    }

    private void createAdminModePasswordDialogLocked() {
        LOGGER.debug("Creating lockout password dialog");
        AlertDialogContentBuilder contentBuilder = AlertDialogContentBuilder.createAlertDialogContentBuilder(this)
                .setMessage(getString(R.string.failed_password_attempts_exceeded))
                .setIcon(IconType.NONE)
                .setTitle(R.string.administrator_password);

        contentBuilder.setPositiveButton(R.string.messagebox_ok, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });

        contentBuilder.getMessage().setTextColor(ContextCompat.getColor(this, R.color.secondary_persian_red_text_color));

        Dialog dialog = contentBuilder.setCancelable(false).create();

        dialog.show();
        currentDialog = new WeakReference<>(dialog);
    }

    private void createAdminModeProgressDialog(final Intent intent) {
        // If the extra is absent, getIntExtra returns the empty-message resource as its default.
        Preconditions.checkExpression(intent.hasExtra("progress_message"), "EXTRA_PROGRESS_MESSAGE expected!");
        int progressMessageId = intent.getIntExtra("progress_message", R.string.messagebox_empty);

        LOGGER.debug("Creating progress dialog");
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.MobiControl_AlertDialog);
        progressDialog.setMessage(getString(progressMessageId));
        // It has no buttons and cannot be cancelled; a later intent sent through dispatchDialog
        // dismisses it.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        progressDialog.show();
        currentDialog = new WeakReference<>(progressDialog);
    }

    private void dispatchDialog(final Intent intent) {
        // Dismissing first keeps at most one dialog on screen.
        closeActiveDialog();

        Preconditions.checkExpression(intent.hasExtra("dialog_type"), "EXTRA_DIALOG_TYPE expected!");
        // A missing extra falls back to 3, which shows no dialog and finishes the activity.
        int dialogType = intent.getIntExtra("dialog_type", 3);
        LOGGER.debug("Dialog type: {}", dialogType);
        // 1: password input, 2: progress, 3: no dialog
        switch (dialogType) {
            case 3:
                finish();
                break;
            case 1:
                // Lockout is checked when the dialog is dispatched, using the current elapsed
                // time, so a dialog rebuilt later may switch to the other form.
                if (viewModel.isInLockout(SystemClock.elapsedRealtime())) {
                    createAdminModePasswordDialogLocked();
                } else {
                    createAdminModePasswordDialog();
                }
                break;
            case 2:
                createAdminModeProgressDialog(intent);
                break;
            default:
                // finish still runs after the failure report.
                Preconditions.fail("Unknown dialog type: " + dialogType);
                finish();
                break;
        }
    }

    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        // The view model must exist before dispatchDialog, because type 1 asks it about lockout.
        viewModel = new ViewModelProvider(this).get(AdminModeDialogViewModel.class);
        // Dispatch runs on every creation, so a recreated activity shows its dialog again and
        // onRestoreInstanceState refills its password field.
        dispatchDialog(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        LOGGER.debug("Got new intent {}", intent);
        dispatchDialog(intent);
    }

    private EditText getPasswordField() {
        if (currentDialog == null) {
            return null;
        }
        Dialog dialog = currentDialog.get();
        if (dialog == null) {
            return null;
        }
        // findViewById returns null when the dialog has no view with this id.
        return (EditText) dialog.findViewById(R.id.input);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only text saved by onSaveInstanceState is restored; it fills the dialog that
        // onCreateInternal just rebuilt.
        if (viewModel.getPasswordFieldInput() != null) {
            TextView passwordField = getPasswordField();
            if (passwordField != null) {
                passwordField.setText(viewModel.getPasswordFieldInput());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Null when no dialog is open or it has no input view, in which case nothing is saved.
        EditText passwordField = getPasswordField();
        if (passwordField != null) {
            // Kept in the view model, in memory only: the saved state may be written to disk.
            viewModel.setPasswordFieldInput(passwordField.getText().toString());
        }
    }

}
