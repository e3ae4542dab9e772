/*
 * Applies a Wi-Fi frequency band on Zebra devices by filling an XML asset template with a band
 * label and sending it to the MX framework. The integer band is mapped to a label, String.format
 * fills the template, and the response is validated. Failures are only logged, so saveBand never
 * reports an error to its caller. The storage passed to the constructor goes to the wipe-handling
 * base class.
 */
package wifi;

import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;

import com.google.inject.Inject;

import device.control.ResetException;

import app.mxservice.ZebraMxFrameworkClientException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies Wifi frequency band
 * <p>
 * WiFi Frequency Band can be set to any of the below values:
 * 0 - Auto
 * 1 - 5.0GHz
 * any other value - 2.4GHz
 */
public class ZebraWifiFrequencyBand extends AbstractWifiWipeHandler {
    private static final int BAND_AUTO = 0;
    private static final int BAND_5GHZ = 1;
    private static final String BAND_AUTO_LABEL = "Auto";
    private static final String BAND_5GHZ_LABEL = "5.0GHz";
    /**
     * Default
     */
    private static final String BAND_2GHZ_LABEL = "2.4GHz";

    private static final Logger LOG = LoggerFactory.getLogger(ZebraWifiFrequencyBand.class);
    private static final String FREQUENCY_BAND_FILE = "zebra_wifi_frequency_band.xml";

    private final ZebraMxFrameworkClient xmlProcessor;
    private final ZebraXmlParser templateLoader;

    @Inject
    public ZebraWifiFrequencyBand(WifiFrequencyStorage persister,
                                  ZebraMxFrameworkClient xmlProcessor,
                                  ZebraXmlParser templateLoader) {
        super(persister);
        this.xmlProcessor = xmlProcessor;
        this.templateLoader = templateLoader;
    }

    @Override
    public void saveBand(int value) {
        String bandValue;

        // Only 0 and 1 are special. For example, 1 becomes 5.0GHz, while 2, -1 or any other value
        // falls back to 2.4GHz.
        if (value == BAND_AUTO) {
            bandValue = BAND_AUTO_LABEL;
        } else if (value == BAND_5GHZ) {
            bandValue = BAND_5GHZ_LABEL;
        } else {
            bandValue = BAND_2GHZ_LABEL;
        }
        try {
            String template = templateLoader.readAsset(FREQUENCY_BAND_FILE);
            // The template needs a format placeholder for the label. Without one the label is
            // dropped, because String.format ignores extra arguments, and a mismatched specifier
            // throws an unchecked format exception that the catch below does not handle.
            String response = xmlProcessor.processXML(String.format(template, bandValue));
            LOG.debug("Process xml response : {}", response);
            if (!ZebraXmlParser.validateResponse(response)) {
                LOG.error("Failed to set Wifi Frequency band");
            }
        } catch (ZebraMxFrameworkClientException | ResetException e) {
            LOG.error("Exception: {}", e.getMessage(), e);
        }
    }
}
