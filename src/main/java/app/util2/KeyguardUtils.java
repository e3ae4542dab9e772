package app.util2;

import android.app.KeyguardManager;

/**
 * Keyguard (lock screen) state.
 */
public final class KeyguardUtils {
    private KeyguardUtils() {
    }

    /**
     * Whether the lock screen is showing and locked; no keyguard service means not locked.
     */
    public static boolean isKeyguardLocked(KeyguardManager keyguardManager) {
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }
}
