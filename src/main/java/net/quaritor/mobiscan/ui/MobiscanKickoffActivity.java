/*
 * Drives the kickoff screen that applies stored enrollment settings, turning the controller's scan
 * callbacks into dialogs and navigation. onCreateInternal and onResume register this activity with
 * the controller and pass it the "session_id" extra. When the controller asks for a password, a
 * dialog submits it. decryptionFailed reopens that dialog with an error, and decryptionDone either
 * applies the configuration or saves the enrollment and closes. Backing out of or cancelling the
 * password dialog replaces it with a rescan dialog, whose buttons either restart scanning or go
 * back to the password prompt.
 */
package net.quaritor.mobiscan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.logging.ProvisioningLogMarker;
import app.scan.EnrollmentScanController;
import app.dialog.IconType;
import app.scan.ScanMode;
import app.scanview.ColorRes;
import app.scanview.ScanCallbacks;
import app.scanview.StringRes;
import androidx.core.content.ContextCompat;
import toast.ToastManager;
import app.util2.Password;
import app.util2.ProvisioningStatus;
import app.util2.StringUtils;
import ui.applystatus.KickoffPresenter;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.common.kickoff.ui.KickoffActivity;
import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity to handle kickoff screen to apply stored enterprise settings.
 */
public class MobiscanKickoffActivity extends KickoffActivity implements ScanCallbacks {

    private static final Logger LOGGER = LoggerFactory.getLogger(MobiscanKickoffActivity.class);

    @Inject
    private ToastManager toastManager;

    @Inject
    private EnrollmentScanController controller;

    /**
     * The dialog currently on screen. Both show methods dismiss it before building its
     * replacement, so the password and rescan dialogs do not stack.
     */
    private AlertDialog dialog;

    /**
     * Set by decryptionFailed and cleared by decryptionDone. It is read only when the password
     * dialog is built, to decide whether to show the decryption error.
     */
    private boolean isDecryptionFailed;

    /**
     * Calls get() without checking, so the mode must be present. restartScanning calls this only
     * after isPresent().
     */
    private static Intent createScannerIntentByMode(final Optional<ScanMode> scanMode) {
        return new Intent(scanMode.get().getAction());
    }

    private void showPasswordDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        final AlertDialogContentBuilder builder = AlertDialogContentBuilder.createAlertDialogContentBuilder(MobiscanKickoffActivity.this)
                .setTitle(this.getResources().getString(StringRes.passwordTitle))
                .setIcon(IconType.NONE)
                .setHasPasswordInputs()
                .showErrorWhenEmpty();
        final TextInputLayout passwordLayout = builder.getPasswordLayout();
        final EditText passwordEditText = builder.getPasswordEditText();

        passwordLayout.setHint(this.getResources().getString(StringRes.passwordHint));

        // A dialog reopened after a failed decryption shows the failure message at once. Any other
        // opening clears the error.
        if (isDecryptionFailed) {
            passwordLayout.setError(this.getResources().getString(StringRes.decryptionFailed));
        } else {
            passwordLayout.setError(null);
        }

        builder.setPositiveButton(this.getResources().getString(StringRes.okButton), (dialog, which) -> {
            final Editable enteredPasswordText = passwordEditText.getText();
            // Empty or whitespace-only input keeps the dialog open with an error instead of
            // submitting.
            if (StringUtils.isEmpty(enteredPasswordText) || StringUtils.isBlank(enteredPasswordText)) {
                passwordLayout.setError(this.getResources().getString(StringRes.passwordInvalid));
            } else {
                // The password is wiped as soon as submitPassword returns, so its contents are
                // valid only during that call.
                final Password jsonPassword = Password.of(enteredPasswordText);
                controller.submitPassword(jsonPassword);
                jsonPassword.wipe();
                dialog.dismiss();
            }
        });

        // The back key opens the rescan dialog. Returning false leaves the event to the dialog's
        // default key handling.
        builder.setOnKeyListener((dialog, keyCode, event) -> {

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                showRescanDialog();
            }
            return false;
        });

        // Cancelling the password dialog also leads to the rescan choice rather than closing
        // silently.
        builder.setOnCancelListener(
                (dialog) -> {
                    showRescanDialog();
                    dialog.dismiss();
                }
        );

        this.dialog = builder.create();
        this.dialog.show();
    }

    @Override
    protected void applyConfiguration() {
        // A stored session goes straight to configuration. Without one, the controller shows the
        // kickoff screen first.
        if (controller.isSessionStored()) {
            controller.startConfiguration();
        } else {
            controller.kickOffScreen();
        }
    }

    @Override
    public void decryptionDone() {
        this.isDecryptionFailed = false;
        // On a provisioned device the configuration is applied now. Otherwise only the enrollment
        // id is saved, the session is cancelled and the activity closes.
        if (ProvisioningStatus.isProvisioned(getContext(), false)) {
            applyConfiguration();
        } else {
            LOGGER.debug(ProvisioningLogMarker.MARKER, "Finish activity and clear session after saving enrollment configuration");
            controller.saveEnrollmentId();
            controller.cancelSession();
            finish();
        }

    }

    @Override
    public void decryptionFailed() {
        // Cancelling first means a repeated failure replaces any toast still showing instead of
        // queueing behind it.
        this.toastManager.cancel();
        this.toastManager.setMessage(StringRes.decryptionFailedToast);
        this.toastManager.show();
        this.isDecryptionFailed = true;
        showPasswordDialog( );
    }

    @Override
    public Intent getBackIntent() {
        // There are three outcomes. Mode NONE finishes the activity and returns an empty intent.
        // Any other present mode returns an intent whose "action" extra is that mode's action, the
        // same key goToTransition writes. An absent mode returns an intent for EnrollmentActivity
        // that clears the top of the stack in a new task.
        final Optional<ScanMode> scannerMode = controller.findScannerMode();
        if (scannerMode.isPresent() && scannerMode.get() == ScanMode.NONE) {
            this.finish();
            return new Intent();
        } else if (scannerMode.isPresent()) {
            final Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putString("action", scannerMode.get().getAction());
            intent.putExtras(bundle);
            return intent;
        } else {
            final Intent intent = new Intent(getContext(), EnrollmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }

    @Override
    protected KickoffPresenter getKickoffScreenController() {
        return controller;
    }

    @Override
    protected void goToTransition(final String retrieveScanEventAction) {
        // The scanner is reached through TransitionActivity, which reads the "action" extra and
        // launches it. setPackage restricts the intent to this app.
        final Intent transitionIntent = new Intent(this, TransitionActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("action", retrieveScanEventAction);
        transitionIntent.putExtras(bundle);
        transitionIntent.setPackage(getPackageName());
        LOGGER.debug("The retrieved action to perform is - {}", retrieveScanEventAction);
        startActivity(transitionIntent);
    }

    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        // Injection must come before startWithCallbacks, because controller is an injected field
        // and would otherwise still be null.
        InjectorAccess.getInjector().injectMembers(this);
        controller.startWithCallbacks(this, getIntent().getStringExtra("session_id"));
        super.onCreateInternal(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Registers again on every resume, using the session id from the launching intent.
        controller.startWithCallbacks(this, getIntent().getStringExtra("session_id"));
        super.onResume();
    }

    @Override
    public void requestPassword() {
        showPasswordDialog();
    }

    @Override
    public void restartScanning() {
        // Uses the same mode cases as getBackIntent, but starts the target directly. NONE only
        // finishes, a present mode starts its scanner action, and an absent mode starts
        // EnrollmentActivity, both with clear-top and new-task flags.
        final Optional<ScanMode> scannerMode = controller.findScannerMode();
        if (scannerMode.isPresent() && scannerMode.get() == ScanMode.NONE){
            this.finish();
        } else {
            final Intent intent;
            if (scannerMode.isPresent()) {
                intent = createScannerIntentByMode(scannerMode);
            } else {
                intent = new Intent(getContext(), EnrollmentActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(getPackageName());
            this.startActivity(intent);
        }
    }

    protected void showRescanDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        final AlertDialogContentBuilder builder = AlertDialogContentBuilder.createAlertDialogContentBuilder(MobiscanKickoffActivity.this)
                .setTitle(this.getResources().getString(StringRes.rescanTitle))
                .setIcon(IconType.NONE).setMessage(StringRes.rescanMessage);

        // Not cancelable, so the user must choose one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(this.getResources().getString(StringRes.rescanPositive), (dialog, which) -> {
            LOGGER.debug("Positive click");
            // Scanning is restarted and the presenter state reset before this activity finishes.
            restartScanning();
            getKickoffScreenController().resetState();
            finish();
        }).setNegativeButton(ContextCompat.getColor(this, ColorRes.negativeButton), this.getResources().getString(StringRes.rescanNegative), (dialog, which) -> {
            LOGGER.debug("Negative click");
            // Going back to the password prompt keeps isDecryptionFailed as it was, so an earlier
            // decryption error is shown again.
            showPasswordDialog();
            dialog.dismiss();
        });

        this.dialog = builder.create();
        this.dialog.show();
    }

}
