package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the system screen for setting a new password from the agent's context (a new task).
 */
public class DefaultPasswordChangeLaunchManager implements PasswordChangeLaunchManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultPasswordChangeLaunchManager.class);

    private final Context context;

    @Inject
    public DefaultPasswordChangeLaunchManager(final Context context) {
        this.context = context;
    }

    @Override
    public void launchPasswordChangePrompt() {
        final Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            LOGGER.error("Failed to start password change intent", e);
        }
    }
}
