/*
 * BatteryOptimizationController that changes battery optimization by sending an MX provisioning
 * XML document to ZebraMxFrameworkClient, and reads the state from PowerManager. Each change fills
 * one template with a parameter name and an escaped package name, sends it, and checks the reply
 * with ZebraXmlParser.validateResponse. Removal only logs failures, while add turns a rejected
 * reply or a client or reset exception into BatteryOptimizationException.
 */
package app.battery;

import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.mxservice.ZebraMxFrameworkClientException;
import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;
import device.control.ResetException;

public class XmlBatteryOptimizationController implements BatteryOptimizationController {
    private static final Logger LOG = LoggerFactory.getLogger(XmlBatteryOptimizationController.class);
    private static final String REMOVE_NAMES_PARAM= "RemovePackageNames";
    private static final String ADD_NAMES_PARAM = "AddPackageNames";
    private final ZebraMxFrameworkClient xmlProcessor;
    private final PowerManager powerManager;

    /**
     * Two %s slots, filled in order with the parameter name and the escaped package name.
     */
    private static final String PROVISIONING_TEMPLATE =
            "<wap-provisioningdoc>\n" +
                    "    <characteristic type=\"AppMgr\" version=\"7.0\" >\n" +
                    "        <parm name=\"Action\" value=\"BatteryOptimization\"/>\n" +
                    "        <parm name=\"%s\" value=\"%s\"/>\n" +
                    "    </characteristic>\n" +
                    "    </wap-provisioningdoc>";

    @Inject
    public XmlBatteryOptimizationController(final Context context, final ZebraMxFrameworkClient xmlProcessor) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.xmlProcessor = xmlProcessor;
    }

    private static String buildProvisioningDoc(final String attribute, final String packageName) {
        // A null package name stays null, and String.format writes it as the text "null".
        return String.format(PROVISIONING_TEMPLATE, attribute, escapeXmlAttribute(packageName));
    }

    // Keeps the package name from adding markup to the provisioning document.
    private static String escapeXmlAttribute(final String value) {
        if (value == null) {
            return null;
        }
        // The ampersand must be replaced first, or the entities from the later replacements would
        // be escaped again. For example, "a&b<c" becomes "a&amp;b&lt;c".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    @Override
    public void removeFromWhitelist(final String packageName) {
        try {
            // This method sends AddPackageNames while addToWhitelist sends RemovePackageNames, so
            // swapping the constants would reverse both operations.
            String xml = buildProvisioningDoc(ADD_NAMES_PARAM, packageName);
            String response = xmlProcessor.processXML(xml);
            LOG.debug("Process xml response : {}", response);

            // A reply that fails validation is only logged, and the caller gets no signal.
            if (!ZebraXmlParser.validateResponse(response)) {
                LOG.error("Failed to stop agent battery optimization inclusion");
            }
        } catch (ZebraMxFrameworkClientException | ResetException e) {
            LOG.error("Failed to stop agent battery optimization inclusion", e);
        }
    }

    @Override
    public boolean isWhitelisted(final String packageName) {
        // The state comes from PowerManager, not from MX, so it reflects the platform's view of
        // the package.
        return powerManager.isIgnoringBatteryOptimizations(packageName);
    }

    @Override
    public void addToWhitelist(final String packageName) throws BatteryOptimizationException {
        try {
            String xml = buildProvisioningDoc(REMOVE_NAMES_PARAM, packageName);
            String response = xmlProcessor.processXML(xml);
            LOG.debug("Process xml response : {}", response);

            // For example, a rejected reply throws without a cause, while a
            // ZebraMxFrameworkClientException or ResetException is kept as the cause.
            if (!ZebraXmlParser.validateResponse(response)) {
                throw new BatteryOptimizationException("Failed to start agent battery optimization exclusion");
            }
        } catch (ZebraMxFrameworkClientException | ResetException e) {
            throw new BatteryOptimizationException("Failed to start agent battery optimization exclusion", e);
        }
    }
}
