/*
 * Work profile variant of the password pending-action dialog. Its title wraps the base title in a
 * work-profile string, and it reads the active policy from the profile processor. Pressing OK
 * opens the system set-new-password screen with this class's request code. Whether the dialog
 * appears depends on the stored profile policy, a password_status argument and the processor's
 * sufficiency check.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.BaseBundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Afw70ManagedProfileWorkProfilePasswordPolicyPendingActionFragment extends AfwCertifiedPasswordPolicyPendingActionFragment {
    /**
     * One constant serves both the launched intent and getRequestCode, so the activity result can
     * be matched to this request.
     */
    private static final int REQUEST_SET_NEW_PROFILE_PASSWORD = 4;
    private static final Logger LOGGER = LoggerFactory.getLogger(Afw70ManagedProfileWorkProfilePasswordPolicyPendingActionFragment.class);

    @Inject
    private ProfilePasswordPolicyProcessor profilePasswordPolicyProcessor;
    @Inject
    private ProfilePasswordPolicyStorage profileStorage;

    @Override
    protected PasswordPolicy getPasswordPolicy() throws PasswordPolicyException {
        return profilePasswordPolicyProcessor.getActiveProfilePolicy();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.str_work_profile_title, super.getTitle());
    }

    @Override
    protected void onMessageBoxOkPressed() {
        startActivityForResult(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), REQUEST_SET_NEW_PROFILE_PASSWORD);
    }

    @Override
    protected boolean shouldDisplayDialog() {
        BaseBundle aguments = getArguments();
        // Without arguments the dialog is not shown, because the password status cannot be read.
        if (aguments == null) {
            LOGGER.error("Unexpected null arguments");
            return false;
        }

        // A missing key yields 0, which the check below treats as no pending status.
        int passwordStatus = aguments.getInt("password_status", 0);
        PasswordPolicy profilePasswordPolicy = profileStorage.readProfilePolicy();

        try {
            // The dialog is shown when the stored quality is UNSPECIFIED or COMPLEXITY_NONE, when
            // the status is non-zero, or when the active profile password is insufficient. The
            // sufficiency call runs last and only if the earlier tests are all false.
            return (DefaultPasswordQuality.UNSPECIFIED == profilePasswordPolicy.getPasswordQuality()
                    || DefaultPasswordQuality.COMPLEXITY_NONE == profilePasswordPolicy.getPasswordQuality()
                    || passwordStatus != 0
                    || !profilePasswordPolicyProcessor.isActiveProfilePasswordSufficient());
        } catch (PasswordPolicyException e) {
            LOGGER.error("Failed to check password policy", e);
            // If sufficiency cannot be determined, the dialog is suppressed rather than shown.
            return false;
        }
    }

    @Override
    protected int getRequestCode() {
        return REQUEST_SET_NEW_PROFILE_PASSWORD;
    }
}
