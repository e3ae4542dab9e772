package foregroundapp;

import com.google.inject.ImplementedBy;

/**
 * Reports the app in the foreground as lockdown events while lockdown is on.
 */
@ImplementedBy(ForegroundAppTrackerImpl.class)
public interface ForegroundAppTracker {
    void start();

    void stop();
}
