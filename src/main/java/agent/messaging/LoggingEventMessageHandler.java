/*
 * Event filter that only logs each message at debug level and returns false, unlike
 * EventMessageForwarder, which records the entry and returns true.
 */
package agent.messaging;

import net.quaritor.mobicontrol.afw.cope.CopeEventMessageParcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingEventMessageHandler implements CopeEventFilter {
    private static final Logger logger = LoggerFactory.getLogger(LoggingEventMessageHandler.class);

    @Override
    public boolean accept(CopeEventMessageParcelable copeEventMessage) {
        logger.debug("processEventLogMessage({})", copeEventMessage);
        return false;
    }
}
