package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The password pending action (policy, expiring, expired, change) of a device administered
 * through the device admin: OK opens the system screen for setting a new password, and the
 * dialog closes itself on resume once the password meets the policy.
 */
public class PasswordPolicyPendingActionFragment extends BasePasswordPolicyPendingActionFragment {
    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordPolicyPendingActionFragment.class);

    @Override
    protected void onMessageBoxOkPressed() {
        try {
            startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
        } catch (ActivityNotFoundException e) {
            LOGGER.error("Failed to open the password settings", e);
        }
    }
}
