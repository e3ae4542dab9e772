package foregroundapp;

/**
 * Reports the app in the foreground as lockdown events while lockdown is on.
 */
public interface ForegroundAppTracker {
    void start();

    void stop();
}
