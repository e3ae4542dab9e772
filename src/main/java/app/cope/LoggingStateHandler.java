/*
 * Logs each state push and startup request at debug level without acting on them; @Subscriber
 * registers it with the message bus as a CopeStateHandler.
 */
package app.cope;

import net.quaritor.mobicontrol.afw.cope.state.CopeAgentStateParcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;

@Subscriber
public class LoggingStateHandler implements CopeStateHandler {
    private static final Logger LOG = LoggerFactory.getLogger(LoggingStateHandler.class);

    @Override // app.cope.CopeStateHandler
    public void applyState(CopeAgentStateParcelable state) {
        LOG.debug("postManagedDeviceProfileState({})", state.toString());
    }

    @Override // app.cope.CopeStateHandler
    public void onStartup() {
        LOG.debug("requestManagedDeviceStartupState()");
    }
}
