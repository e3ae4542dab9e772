package app.location;

/**
 * Location provider used for single location requests and periodical updates.
 *
 */
public interface LbsProvider {

    // Check if location services are turned ON
    boolean isLocationEnabled();

    // start single location request
    boolean requestTimedUpdates(LocationEventListener client, long timeout);

    // Check if location GPS is turned ON
    boolean isGpsEnabled();

    // schedule periodical updates
    void scheduleUpdates(LocationEventListener client, long timeout);

    // Check if fallback to network location is allowed
    boolean isFallbackAllowed();

    // Track listener for updates
    void trackListener(LocationEventListener client);

    // Check if network location is enabled
    boolean isNetworkEnabled();

    // Discard internal updates and free up resources
    void stop();
}
