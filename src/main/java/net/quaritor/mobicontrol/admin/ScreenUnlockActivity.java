package net.quaritor.mobicontrol.admin;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The screen that the unlock device command starts (ScreenUnlockHelper, as
 * "named-screen_unlock-activity"): it shows over the lock screen, turns the screen on, asks the
 * system to dismiss the keyguard and closes when the keyguard has answered.
 */
public class ScreenUnlockActivity extends Activity {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScreenUnlockActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        setTurnScreenOn(true);

        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        if (keyguardManager == null || !keyguardManager.isKeyguardLocked()) {
            LOGGER.debug("No keyguard to dismiss");
            finish();
            return;
        }
        keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
            @Override
            public void onDismissSucceeded() {
                LOGGER.debug("Keyguard dismissed");
                finish();
            }

            @Override
            public void onDismissCancelled() {
                LOGGER.debug("Keyguard dismissal cancelled");
                finish();
            }

            @Override
            public void onDismissError() {
                LOGGER.warn("Keyguard could not be dismissed");
                finish();
            }
        });
    }
}
