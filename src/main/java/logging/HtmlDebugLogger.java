package logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the kiosk's HTML documents to the debug log, each with a line saying what it is, as the
 * kiosk builds, serves and shows them.
 */
public class HtmlDebugLogger {
    private static final Logger LOG = LoggerFactory.getLogger(HtmlDebugLogger.class);

    public void log(String description, String html) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("{}:\n{}", description, html);
        }
    }
}
