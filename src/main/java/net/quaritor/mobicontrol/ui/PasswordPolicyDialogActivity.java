/*
 * Shows a dialog telling the user that the active password policy requires a new password, and on
 * OK opens the system's set-new-password screen. On creation it reads the active policy's quality
 * and finishes straight away when that quality is UNSPECIFIED or COMPLEXITY_NONE, or when the
 * policy cannot be read. The title depends on the intent's password_status extra, and the message
 * adds the policy's warning text to a fixed string.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import strings.StringRetriever;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.auth.DefaultPasswordQuality;
import net.quaritor.mobicontrol.auth.PasswordPolicy;
import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.PasswordQuality;
import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordPolicyDialogActivity extends PolicyDialogActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordPolicyDialogActivity.class);

    @Inject
    private StringRetriever stringRetriever;

    @Inject
    private PasswordPolicyProcessor passwordPolicyProcessor;

    @Inject
    private ApplicationStartManager applicationStartManager;

    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        // Default kept when getActivePolicy throws, so a policy that cannot be read ends the
        // dialog just like having no policy.
        PasswordQuality passwordQuality = DefaultPasswordQuality.UNSPECIFIED; // No password policy was set, we just finish the dialog

        try {
            passwordQuality = passwordPolicyProcessor.getActivePolicy().getPasswordQuality();
        } catch (PasswordPolicyException e) {
            LOGGER.warn("Unable to get password policy", e);
        }

        if (passwordQuality == DefaultPasswordQuality.UNSPECIFIED ||
                passwordQuality == DefaultPasswordQuality.COMPLEXITY_NONE) {
            finish();
        }
    }

    @Override
    protected boolean doFinishOnPause() {
        // Returns true to PolicyDialogActivity's doFinishOnPause hook.
        return true;
    }

    private String getAuthenticationPolicy() {
        // Starts empty so that if the policy cannot be read, only the fixed content string is
        // shown.
        String sPolicy = "";
        try {
            final PasswordPolicy currentPolicy = passwordPolicyProcessor.getActivePolicy();
            LOGGER.debug("current policy [{}]", currentPolicy.getPasswordQuality());
            sPolicy = currentPolicy.getWarningText(stringRetriever);
        } catch (PasswordPolicyException e) {
            LOGGER.warn("Failed to get password policy", e);
        }

        LOGGER.debug("sPolicy [{}]", sPolicy);

        return sPolicy;
    }

    @Override
    protected void onMessageBoxOkPressed() {
        if (!isFinishing())
        {
            // android.app.action.SET_NEW_PASSWORD is the platform action for the screen where the
            // user sets a new device password. SINGLE_TOP and CLEAR_TOP reuse an existing instance
            // of that screen and drop activities above it.
            Intent newPchangeIntent = new Intent("android.app.action.SET_NEW_PASSWORD");
            newPchangeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            newPchangeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            applicationStartManager.startApplication(this, newPchangeIntent);
        }
    }

    @Override
    protected void setTextMessages(final MessageBoxDialog messageBox) {
        setTitle(messageBox);
        // The message is the fixed dialog text followed directly by the policy's warning text,
        // with no separator added.
        messageBox.setMessage(getString(R.string.str_passwordpolicydialog_content) + getAuthenticationPolicy());
    }

    private void setTitle(final MessageBoxDialog messageBox) {
        // Chooses the title from the password_status extra: 0 for the policy title, 1 for
        // expiring, 2 for expired and 3 for change. Any other value gives an empty title, so
        // status 2 shows the expired title and status 7 shows none.
        int status = getIntent().getExtras().getInt("password_status");
        String title;

        switch (status) {
            case 0:
                title = getString(R.string.str_passwordpolicydialog_title);
                break;

            case 1:
                title = getString(R.string.str_passwordexpiringdialog_title);
                break;

            case 2:
                title = getString(R.string.str_passwordexpireddialog_title);
                break;

            case 3:
                title = getString(R.string.str_passwordchangedialog_title);
                break;

            default:
                title = "";
                break;
        }

        messageBox.setTitle(title);
    }
}
