package lockdown;

/**
 * A tracker is attached to a TrackerSwitcher through register and shut down through stop.
 */
public interface TrackerController {
    
    void register(TrackerSwitcher trackerSwitcher);
    
    void stop();
}
