package net.quaritor.mobicontrol.auth;

/**
 * Interface for locking screen attempts.
 */
public interface AttemptLockScreen {

    /**
     * Attempts to lock the screen.
     */
    void attemptToLockScreen(boolean isBlockStack);

}
