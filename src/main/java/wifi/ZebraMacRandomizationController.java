/*
 * Turns Wi-Fi MAC randomization on or off on Zebra devices. It fills the
 * zebra_mac_randomization.xml asset template with "1" or "0", sends the result to the MX framework
 * client and validates the reply. enable and disable differ only in that value; both return false
 * on a rejected reply or on a caught client or reset exception.
 */
package wifi;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.mxservice.ZebraMxFrameworkClientException;
import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;
import device.control.ResetException;

public class ZebraMacRandomizationController implements MacRandomizationControl {
    private static final String CONFIG_FILE = "zebra_mac_randomization.xml";
    private static final String ENABLED = "1";
    private static final String DISABLED = "0";
    private static final Logger LOG = LoggerFactory.getLogger(ZebraMacRandomizationController.class);

    private final ZebraMxFrameworkClient xmlProcessor;
    private final ZebraXmlParser templateProvider;

    @Inject
    public ZebraMacRandomizationController(ZebraMxFrameworkClient xmlProcessor, ZebraXmlParser templateProvider) {
        this.xmlProcessor = xmlProcessor;
        this.templateProvider = templateProvider;
    }

    private boolean setRandomization(String isEnabled) {
        try {
            String xmlTemplate = templateProvider.readAsset(CONFIG_FILE);
            // The template needs one format specifier for the flag; a malformed template throws
            // IllegalFormatException, which is not among the caught exceptions.
            String xmlCmd = String.format(xmlTemplate, isEnabled);
            String xmlResult = xmlProcessor.processXML(xmlCmd);
            LOG.debug("Process xml response: {}", xmlResult);
            return ZebraXmlParser.validateResponse(xmlResult);
        } catch (ZebraMxFrameworkClientException | ResetException e) {
            LOG.error("Exception while {} mac randomization:", ENABLED.equals(isEnabled) ? "Enabling" : "Disabling", e);
        }
        return false;
    }

    @Override
    public boolean disable() {
        return setRandomization(DISABLED);
    }

    @Override
    public boolean enable() {
        return setRandomization(ENABLED);
    }
}
