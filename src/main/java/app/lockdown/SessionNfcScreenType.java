package app.lockdown;

/**
 * What the kiosk session NFC screen is for: saving the tag for the session or unlocking the
 * session with it. It travels to the screen as its name.
 */
public enum SessionNfcScreenType {
    SESSION_SAVE,
    SESSION_UNLOCK
}
