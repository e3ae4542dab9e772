/*
 * Clears an app's user data by sending an MX provisioning XML document through
 * ZebraMxFrameworkClient. wipeApplicationData puts the package name into a template, submits it,
 * and lets ZebraXmlParser decide success from the response. Client and reset failures are rethrown
 * as ManagerGenericException.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.mxservice.ZebraMxFrameworkClientException;

import device.control.ResetException;

/**
 * {@link ApplicationDataWipeManager} implementation for the {@link app.policy.DeviceModel2#ZEBRA_EMDK}.
 */
public class ZebraEmdkApplicationDataWipeManager implements ApplicationDataWipeManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ZebraEmdkApplicationDataWipeManager.class);
    /**
     * The single %s takes the package name, and the AppMgr characteristic requests the
     * ClearApplicationUserData action. For "com.example.app", the Package parm's value becomes
     * com.example.app.
     */
    private static final String CLEAR_APPLICATION_USER_DATA_XML = "<wap-provisioningdoc>\n" +
            "    <characteristic type=\"AppMgr\" version=\"9.1\" >\n" +
            "        <parm name=\"Action\" value=\"ClearApplicationUserData\"/>\n" +
            "        <parm name=\"Package\" value=\"%s\"/>\n" +
            "    </characteristic>\n" +
            "    </wap-provisioningdoc>";

    private final ZebraMxFrameworkClient zebraMxFrameworkService;

    @Inject
    public ZebraEmdkApplicationDataWipeManager(ZebraMxFrameworkClient zebraMxFrameworkService) {
        this.zebraMxFrameworkService = zebraMxFrameworkService;
    }

    private static String getXmlData(String packageName){
        return String.format(CLEAR_APPLICATION_USER_DATA_XML, packageName);
    }

    @Override
    public boolean wipeApplicationData(String packageName) throws ManagerGenericException {
        try {
            // The result is the parser's verdict on the response, so a document that was processed
            // can still give false. Only the two caught exception types are wrapped.
            String response = zebraMxFrameworkService.processXML(getXmlData(packageName));
            LOGGER.debug("Process xml response : {}", response);
            return ZebraXmlParser.validateResponse(response);
        } catch (ZebraMxFrameworkClientException | ResetException e) {
            throw new ManagerGenericException("Failed to wipe application data", e);
        }
    }
}
