package foregroundservice;

/**
 * Interface to control the agent foreground service
 */
public interface ForegroundServiceController {

    /**
     * Starts/enables the foreground service
     */
    void enable();

    /**
     * Check if the foreground service is enabled
     *
     * @return true if enable
     */
    boolean isEnabled();

    /**
     * Stop/disable the foreground service
     */
    void stop();

    /**
     * Start/enable the foreground service
     */
    void start();

    /**
     * Stop/disable the foreground service
     */
    void disable();

}
