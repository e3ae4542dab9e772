package app.location;

/**
 * Location service
 */
public interface LocationService {
    /**
     * Start location service
     */
    void start();

    /**
     * Stop location service
     */
    void stop();
}
