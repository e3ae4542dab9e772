package app.bootstrap;

/**
 * What StrictModeEnforcer does when the manifest's StrictMode flag is on.
 */
public interface StrictModeAction {
    void enable();
}
