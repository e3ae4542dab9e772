/*
 * Activity with no screen of its own that gets the credential store unlocked. Each time it resumes
 * it checks whether the store is usable and finishes at once if so. Otherwise it launches the
 * platform credential unlock screen, or the security settings screen if that is missing. Both are
 * started for a result under one request code. When control returns, onActivityResult logs the
 * store state, posts a credential-password-set topic if the store is now usable, and finishes.
 */
package net.quaritor.mobicontrol.device.security;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.inject.Inject;

import app.keystore.CredentialStorage;
import app.messagebus.MessageBus;

import net.quaritor.mobicontrol.ui.BaseFragmentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreUnlockActivity extends BaseFragmentActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(KeyStoreUnlockActivity.class);

    @Inject
    private CredentialStorage keyStoreLockManager;

    @Inject
    private MessageBus messageBus;

    /**
     * Request code shared by both launch attempts, so a result from either screen is handled the
     * same way in onActivityResult.
     */
    private static final int REQUEST_UNLOCK = 1;

    private void startActivity(String action) {
        LOGGER.debug("Attempting to start {}", action);
        Intent intent = new Intent(action);
        // With SINGLE_TOP, a target activity already on top of its task is not started again as a
        // new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Throws ActivityNotFoundException when no activity handles the action;
        // startSettingsActivity catches it to try the next screen.
        startActivityForResult(intent, REQUEST_UNLOCK);
    }

    /**
     * Opens the credential unlock screen, falling back to the security settings.
     */
    private void startSettingsActivity() {
        // Checked first so an already unlocked store closes the activity without showing any
        // screen.
        if (keyStoreLockManager.isUsable()) {
            LOGGER.debug("Keystore already unlocked!");
            finish();
            return;
        }

        try {
            startActivity("com.android.credentials.UNLOCK");
        } catch (ActivityNotFoundException e) {
            LOGGER.warn("Falling back to security settings, error: ({})", e.getMessage());
            try {
                startActivity(Settings.ACTION_SECURITY_SETTINGS);
            } catch (ActivityNotFoundException e2) {
                LOGGER.error("Failed to start security settings activity", e2);
                // Neither screen could be started, so no result will come back.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_UNLOCK) {

            // Logged before the usability check so the state after the unlock screen is recorded
            // even when nothing is posted.
            LOGGER.info("Keystore state={}", keyStoreLockManager.getState());

            if (keyStoreLockManager.isUsable()) {
                messageBus.postTopic("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET");
            }

            finish();
        }
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        LOGGER.debug("This activity just starts another android activity");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on create, so the usability check is repeated each time
        // the activity comes back to the front.
        startSettingsActivity();
    }
}
