package speed;

import com.google.inject.ImplementedBy;

import lockdown.TrackerController;

/**
 * Watches the device speed and switches to the speed lockdown profile above the designated speed.
 * {@link lockdown.LockdownTrackerManager} registers it with the lockdown feature that switches
 * the profile and stops it when the profile no longer needs it.
 */
@ImplementedBy(SpeedTrackerImpl.class)
public interface SpeedTracker extends TrackerController {
}
