package net.quaritor.mobicontrol.appcontrol;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

/**
 * The lock screen state from the screen state and the keyguard.
 */
public class Generic40LockScreen implements LockScreen {

    private final KeyguardManager keyguardManager;
    private final PowerManager powerManager;

    @Inject
    public Generic40LockScreen(final Context context) {
        this.keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean isUnlocked() {
        return powerManager.isScreenOn() && !keyguardManager.inKeyguardRestrictedInputMode();
    }
}
