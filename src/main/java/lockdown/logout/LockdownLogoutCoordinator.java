package lockdown.logout;

import lockdown.BlacklistErrorHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The lockdown's logout tracker: {@link lockdown.LockdownTrackerManager} registers the lockdown
 * feature that switches profiles with it and stops it. The kiosk user's logout itself switches
 * back to the pre-auth profile in the post-authentication handler; this tracker only holds the
 * switcher while it is registered.
 */
public class LockdownLogoutCoordinator implements LogoutStateListener {
    private static final Logger LOG = LoggerFactory.getLogger(LockdownLogoutCoordinator.class);

    private BlacklistErrorHandler profileSwitcher;

    @Override
    public void register(BlacklistErrorHandler trackerSwitcher) {
        LOG.debug("logout tracker registered");
        profileSwitcher = trackerSwitcher;
    }

    @Override
    public void stop() {
        LOG.debug("logout tracker stopped");
        profileSwitcher = null;
    }
}
