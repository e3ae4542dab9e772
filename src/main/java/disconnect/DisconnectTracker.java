package disconnect;

import com.google.inject.ImplementedBy;

import lockdown.TrackerController;

/**
 * Watches the connection to the server and switches to the disconnect lockdown profile while the device is out of contact.
 * {@link lockdown.LockdownTrackerManager} registers it with the lockdown feature that switches
 * the profile and stops it when the profile no longer needs it.
 */
@ImplementedBy(DisconnectTrackerImpl.class)
public interface DisconnectTracker extends TrackerController {
}
