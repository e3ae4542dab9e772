package net.quaritor.mobicontrol.appcontrol;

/**
 * The state of the system lock screen.
 */
public interface LockScreen {

    /**
     * @return true when the screen is on and not locked
     */
    boolean isUnlocked();
}
