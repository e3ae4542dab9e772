package battery;

import lockdown.TrackerController;

/**
 * Watches the battery level and switches to the battery lockdown profile while it is low.
 * {@link lockdown.LockdownTrackerManager} registers it with the lockdown feature that switches
 * the profile and stops it when the profile no longer needs it.
 */
public interface BatteryTracker extends TrackerController {
}
