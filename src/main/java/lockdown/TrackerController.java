package lockdown;

/**
 * A tracker is attached to a BlacklistErrorHandler (the lockdown feature that switches profiles) through register and shut down through stop.
 */
public interface TrackerController {
    
    void register(BlacklistErrorHandler trackerSwitcher);
    
    void stop();
}
