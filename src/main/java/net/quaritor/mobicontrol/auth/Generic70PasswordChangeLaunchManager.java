/*
 * Sends the user to the system screen for setting a new password by starting the platform's
 * set-new-password action through ApplicationStartManager with the injected Context. A missing
 * handler activity is logged rather than thrown, so callers cannot tell whether the prompt
 * appeared.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to handle the details of sending the user to deal with password requirements.
 */
public class Generic70PasswordChangeLaunchManager implements PasswordChangeLaunchManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(Generic70PasswordChangeLaunchManager.class);

    private final Context context;
    private final ApplicationStartManager applicationStartManager;

    @Inject
    public Generic70PasswordChangeLaunchManager(final Context context, final ApplicationStartManager applicationStartManager) {
        this.context = context;
        this.applicationStartManager = applicationStartManager;
    }

    @Override
    public void launchPasswordChangePrompt() {
        try {
            final Intent pwdChangeIntent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            // NEW_TASK is required when an activity is started from a Context that is not an
            // Activity; without it such a start fails.
            pwdChangeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            applicationStartManager.startApplication(context, pwdChangeIntent);
        } catch (final ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; other runtime exceptions from the start
            // call reach the caller.
            LOGGER.error("Failed to start password change intent", e);
        }
    }
}
