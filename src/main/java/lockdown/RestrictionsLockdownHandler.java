/*
 * Lockdown listener that turns the LockdownToggle off when lockdown starts and back on when it
 * stops. Exceptions from the toggle are logged at debug level and not rethrown. Callbacks not
 * overridden here come from NoOpLockdownListener.
 */
package lockdown;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestrictionsLockdownHandler extends NoOpLockdownListener {
    private static final Logger LOG = LoggerFactory.getLogger(RestrictionsLockdownHandler.class);

    private final LockdownToggle restrictions;

    @Inject
    public RestrictionsLockdownHandler(LockdownToggle restrictions) {
        this.restrictions = restrictions;
    }

    @Override
    public void start() {
        LOG.debug("start");

        try {
            restrictions.disable();
        } catch (Exception e) {
            LOG.debug("exception", e);
        }

        LOG.debug("end");
    }

    @Override
    public void stop() {
        try {
            restrictions.enable();
        } catch (Exception e) {
            LOG.debug("exception", e);
        }
    }
}
