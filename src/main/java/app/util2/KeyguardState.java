package app.util2;

import android.app.KeyguardManager;

/**
 * Wraps all the Keyguard checks to static methods.
 */
public final class KeyguardState {

    /**
     * There is no need in instantiation of this class.
     */
    private KeyguardState() {
    }

    /**
     * Checks if Keyguard is locked.
     *
     * @param keyguardManager is instance of KeyguardManager
     * @return true if state if locked otherwise false.
     */
    public static boolean isLocked(KeyguardManager keyguardManager) {
        // A null manager counts as unlocked rather than throwing.
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }
}
