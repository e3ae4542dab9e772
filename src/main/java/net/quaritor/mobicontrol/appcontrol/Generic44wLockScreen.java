package net.quaritor.mobicontrol.appcontrol;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

/**
 * The lock screen state from the device's interactive state and the keyguard (API 20 and up).
 */
public class Generic44wLockScreen implements LockScreen {

    private final KeyguardManager keyguardManager;
    private final PowerManager powerManager;

    @Inject
    public Generic44wLockScreen(final Context context) {
        this.keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public boolean isUnlocked() {
        return powerManager.isInteractive() && !keyguardManager.isKeyguardLocked();
    }
}
