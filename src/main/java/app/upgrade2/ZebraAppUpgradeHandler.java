/*
 * Handler that sends each enable or disable request to ZebraMxFrameworkClient as XML built from
 * the asset template "zebra_app_upgrade.xml". String.format fills the template with two arguments
 * in order: a rule key (AllowApplicationUpgrade or DisallowApplicationUpgrade), then the package
 * string unchanged. ZebraXmlParser.validateResponse decides whether the client's response counts
 * as success.
 */
package app.upgrade2;

import com.google.inject.Inject;

import app.mxservice.ZebraMxFrameworkClientException;
import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;

import device.control.ResetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZebraAppUpgradeHandler implements AppUpgradeHandler{
    private static final Logger LOG = LoggerFactory.getLogger(ZebraAppUpgradeHandler.class);

    private static final String TEMPLATE_FILE = "zebra_app_upgrade.xml";
    private static final String ALLOW_KEY = "AllowApplicationUpgrade";
    private static final String DISALLOW_KEY = "DisallowApplicationUpgrade";

    private final ZebraMxFrameworkClient xmlProcessor;
    private final ZebraXmlParser xmlResources;

    @Inject
    public ZebraAppUpgradeHandler(ZebraMxFrameworkClient zebraMxFrameworkClient, ZebraXmlParser zebraXmlParser){
        this.xmlProcessor = zebraMxFrameworkClient;
        this.xmlResources = zebraXmlParser;
    }

    private boolean sendUpdate(String rule,  String payload){
        try{
            String xmlToProcess = buildXml(rule, payload);
            String response = xmlProcessor.processXML(xmlToProcess);

            LOG.debug("Process xml response : {}", response);
            return ZebraXmlParser.validateResponse(response);
        } catch (ZebraMxFrameworkClientException | ResetException e){
            LOG.error("Exception while processing XML : {}", e.getMessage());
        }
        return false;
    }

    private String buildXml(String name, String packages) throws ResetException{
        return String.format(
                xmlResources.readAsset(TEMPLATE_FILE), name, packages
        );
    }

    @Override
    public boolean enable(String packages) {
        // Empty input returns false without reading the template or sending XML, and disable below
        // does the same.
        if(packages.isEmpty())
            return false;

        return sendUpdate(ALLOW_KEY, packages);
    }

    @Override
    public boolean disable(String packages) {
        if(packages.isEmpty())
            return false;

        return sendUpdate(DISALLOW_KEY, packages);
    }
}
