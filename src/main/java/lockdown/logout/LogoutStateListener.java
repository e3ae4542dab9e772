package lockdown.logout;

import lockdown.TrackerController;

/**
 * Watches the lockdown user's session and switches back to the general profile when the user logs out.
 * {@link lockdown.LockdownTrackerManager} registers it with the lockdown feature that switches
 * the profile and stops it when the profile no longer needs it.
 */
public interface LogoutStateListener extends TrackerController {
}
