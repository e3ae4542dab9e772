/*
 * StartStoppable whose start and stop only write a debug line, for places that need a lifecycle
 * object but no work.
 */
package lockdown;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoOpLockdownListener implements StartStoppable {

    private static final Logger LOG = LoggerFactory.getLogger(NoOpLockdownListener.class);

    @Override
    public void start() {
        LOG.debug("empty function");
    }

    @Override
    public void stop() {
        LOG.debug("empty function");
    }
}
