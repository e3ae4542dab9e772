/*
 * Clears recent tasks on Zebra devices by reading an XML request with ZebraXmlParser.readAsset,
 * passing it to the MX framework client and validating the reply. A valid reply returns after a
 * debug log, and a reply that fails validation also returns without error. MX client errors and
 * ResetException become ProfileSwitchException; any other exception is only logged as a warning.
 */
package lockdown;

import com.google.inject.Inject;

import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;

import device.control.ResetException;

import app.lockdown.ProfileSwitchException;

import app.mxservice.ZebraMxFrameworkClientException;

import app.recents.RecentHistoryCleaner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link RecentHistoryCleaner} for Zebra devices using mx.
 */

public final class ZebraRecentHistoryCleaner implements RecentHistoryCleaner {

    private static final Logger LOG = LoggerFactory.getLogger(ZebraRecentHistoryCleaner.class);
    private static final String CLEAR_RECENT_TASKS_FILE = "zebra_clear_recent_tasks.xml";

    private final ZebraMxFrameworkClient zebraMxFrameworkService;
    private final ZebraXmlParser zebraXmlParser;

    @Inject
    public ZebraRecentHistoryCleaner(
            ZebraMxFrameworkClient zebraMxFrameworkService,
            ZebraXmlParser zebraXmlParser
    ) {
        this.zebraMxFrameworkService = zebraMxFrameworkService;
        this.zebraXmlParser = zebraXmlParser;
    }

    /**
     * Success is decided only by ZebraXmlParser.validateResponse on the raw response string.
     */
    public boolean isSuccessResponse(final String response) throws ResetException {
        return ZebraXmlParser.validateResponse(response);
    }

    @Override
    public void clearRecentHistory() throws ProfileSwitchException {
        try {
            String xml = zebraXmlParser.readAsset(CLEAR_RECENT_TASKS_FILE);
            String response = zebraMxFrameworkService
                    .processXML(xml);
            LOG.debug("Process xml response: {}", response);
            if (isSuccessResponse(response)) {
                LOG.debug("process xml successfully: cleared recent history");
                return;
            }
        } catch (Exception e) {
            // The original exception becomes the cause; exceptions of any other type only produce
            // the warning below.
            if (e instanceof ZebraMxFrameworkClientException || e instanceof ResetException) {
                throw new ProfileSwitchException("Failed to clear recent history", e);
            }
            LOG.warn("Failed to clear recent history", e);
        }
    }
}
