package cellular;

import com.google.inject.ImplementedBy;

import lockdown.TrackerController;

/**
 * Watches the cellular network and switches to the cellular lockdown profile on the designated networks.
 * {@link lockdown.LockdownTrackerManager} registers it with the lockdown feature that switches
 * the profile and stops it when the profile no longer needs it.
 */
@ImplementedBy(CellularTrackerImpl.class)
public interface CellularTracker extends TrackerController {
}
