package lockdown;

/**
 * Component with a start/stop lifecycle.
 */
public interface StartStoppable {
    /**
     * Starts the object.
     */
    void start();

    /**
     * Stops the object.
     */
    void stop();

}
