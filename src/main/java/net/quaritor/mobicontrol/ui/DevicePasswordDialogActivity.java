/*
 * Runs a two-step device password dialog: the first entry must satisfy the active password policy,
 * and the second must match the first. A TextWatcher re-checks the field on every change, using
 * the current step to choose which check applies, and enables OK only when that check passes. The
 * first OK saves the text and moves to confirmation. The second OK passes the text to the reset
 * service and closes the dialog. Resuming during confirmation sends the user back to the first
 * step.
 */
package net.quaritor.mobicontrol.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import javax.inject.Inject;

import strings.StringRetriever;

import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.PasswordPolicyResult;
import net.quaritor.mobicontrol.auth.ResetPassCodeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevicePasswordDialogActivity extends BaseFragmentActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(DevicePasswordDialogActivity.class);

    /**
     * Inner class that reads step and firstPassword directly, so those fields must be updated
     * before the field text changes.
     */
    private final PasswordValidator passwordValidator = new PasswordValidator();
    /**
     * Holds only STEP_FIRST_PASSWORD (1) or STEP_SECOND_PASSWORD (2). The validator tests step <
     * 2.
     */
    private int step = STEP_FIRST_PASSWORD;
    private EditText devicePassword;
    private Button okButton;
    private TextView passwordLabel;
    private TextView passwordWarning;
    private String firstPassword;
    /**
     * The layout's original label text, saved so onResume can restore it after the confirm label
     * has replaced it.
     */
    private CharSequence firstPasswordLabel;

    @Inject
    private ResetPassCodeService resetPassCodeService;

    @Inject
    private StringRetriever stringRetriever;

    @Inject
    private PasswordPolicyProcessor passwordPolicyProcessor;

    private static final int STEP_SECOND_PASSWORD = 2;
    private static final int STEP_FIRST_PASSWORD = 1;

    public void onCancelClick(final View view) {
        finish();
    }

    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(net.quaritor.mobicontrol.core.R.layout.device_password_dialog);

        devicePassword = (EditText) findViewById(net.quaritor.mobicontrol.core.R.id.txtDevicePassword);
        devicePassword.addTextChangedListener(passwordValidator);
        passwordLabel = (TextView) findViewById(net.quaritor.mobicontrol.core.R.id.txt_password_label);
        firstPasswordLabel = passwordLabel.getText();
        passwordWarning = (TextView) findViewById(net.quaritor.mobicontrol.core.R.id.device_password_warning);
        okButton = (Button) findViewById(net.quaritor.mobicontrol.core.R.id.cs_ok_btn);
        // OK starts disabled, and running the validator once on the initial text shows the policy
        // warning right away if the empty or prefilled text fails.
        okButton.setEnabled(false);
        passwordValidator.afterTextChanged(devicePassword.getText());
    }

    /**
     * OK is enabled only after validation passes, so a first-step tap stores a policy-satisfying
     * password.
     */
    public void onOkClick(final View view) {
        if (step == STEP_FIRST_PASSWORD) {
            firstPassword = devicePassword.getText()
                    .toString();
            step++;
            // Clearing the field fires the validator after step has advanced, so the empty text
            // is checked against firstPassword, not against the policy.
            devicePassword.setText("");
            passwordLabel.setText(net.quaritor.mobicontrol.core.R.string.txt_confirm_device_password);
        } else {
            resetPassword();
        }
    }

    /**
     * The confirmation text equals firstPassword here, because OK can only be enabled in step two
     * by an exact match.
     */
    private void resetPassword() {
        resetPassCodeService.resetPassCode(devicePassword.getText()
                .toString());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets step before clearing the field, so the validator that fires on setText checks the
        // empty text against the policy rather than against firstPassword.
        if (step != STEP_FIRST_PASSWORD) {
            step = STEP_FIRST_PASSWORD;
            passwordLabel.setText(firstPasswordLabel);
            devicePassword.setText("");
        }
    }

    private class PasswordValidator implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            String password = editable.toString();
            // Step one: test the text against the active policy and show its failure reason when
            // it is not satisfactory.
            if (step < STEP_SECOND_PASSWORD) {
                try {
                    PasswordPolicyResult testPasswordResult = passwordPolicyProcessor
                            .getActivePolicy()
                            .testPassword(password);

                    boolean result = testPasswordResult.isSatisfactory();
                    passwordWarning
                            .setVisibility(result ? View.GONE : View.VISIBLE);
                    if (result) {
                        onPasswordOk();
                    } else {
                        onBadPassword(testPasswordResult.getPasswordFailedReason(stringRetriever));
                    }
                } catch (PasswordPolicyException e) {
                    LOGGER.error("Failed to get password policy. Will not display bad password dialog.", e);
                }

            } else {
                // Exact character match is required. A null firstPassword counts as a mismatch.
                if (firstPassword != null &&
                        password.compareTo(firstPassword) == 0) {
                    onPasswordOk();
                } else {
                    onBadPassword(getString(net.quaritor.mobicontrol.core.R.string.passwords_doesnt_match));
                }
            }

        }

        private void onPasswordOk() {
            passwordWarning.setVisibility(View.GONE);
            okButton.setEnabled(true);
        }

        /**
         * Shows the reason and disables OK, so a failing entry can never be submitted.
         */
        private void onBadPassword(String reasonToShow) {
            passwordWarning.setText(reasonToShow);
            passwordWarning.setVisibility(View.VISIBLE);
            okButton.setEnabled(false);
        }
    }

}
