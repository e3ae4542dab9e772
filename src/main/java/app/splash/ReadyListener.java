package app.splash;

/**
 * Callback with no arguments; readiness itself carries no data here.
 */
public interface ReadyListener {
    /**
     * Called when the system is ready to proceed.
     */
    void onReady();
}
