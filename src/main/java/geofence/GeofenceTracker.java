package geofence;

import com.google.inject.ImplementedBy;

import lockdown.TrackerController;

/**
 * Watches the device location and switches to the geofence lockdown profile inside the designated fences.
 * {@link lockdown.LockdownTrackerManager} registers it with the lockdown feature that switches
 * the profile and stops it when the profile no longer needs it.
 */
@ImplementedBy(GeofenceTrackerImpl.class)
public interface GeofenceTracker extends TrackerController {
}
