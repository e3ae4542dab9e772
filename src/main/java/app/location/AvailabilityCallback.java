package app.location;

/**
 * Callback for handling provider availability change
 */
public interface AvailabilityCallback {
    /**
     * Called when the availability changes
     * @param available new provider availability
     */
     void onAvailabilityChanged(boolean available);
}
