/*
 * Debug-report callback that only logs the requested flag and produces no report.
 */
package agent.messaging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingDebugReportManager implements BooleanCallback {
    private static final Logger logger = LoggerFactory.getLogger(LoggingDebugReportManager.class);

    @Override
    public void onBooleanResult(final boolean arg) {
        logger.debug("requestDebugReport({})", arg);
    }
}
