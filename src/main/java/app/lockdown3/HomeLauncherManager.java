package app.lockdown3;

/**
 * Which activity is the home screen, and switching it to the kiosk, the password-expired screen or
 * the launcher stored before lockdown. The lockdown strategies implement it
 * ({@link BaseLockdownController}); a lockdown-helper module binds the one for the device.
 */
public interface HomeLauncherManager {

    /** The kiosk screen is the home activity. */
    boolean isKioskActive();

    void launchHome();

    void lockToKiosk();

    void launchHomeWithFallback();

    void restoreStoredLauncher();

    void lockToPasswordScreen();

    boolean hasStoredLauncher();

    void storeCurrentLauncher();

    boolean isPasswordScreenActive();

    /** An activity of this agent is the home activity. */
    boolean isLauncherActive();

    /** The agent makes an activity the preferred home by itself, without the user choosing it. */
    default boolean canSetPreferredHome() {
        return true;
    }

    /** Startup opens the home screen, not the agent's main screen, while the kiosk is home. */
    default boolean isLockdownRequired() {
        return isKioskActive();
    }
}
