/*
 * Runs the install_system_update script command by placing the given OTA zip path into a fixed
 * provisioning XML and sending it to the MX framework client. The response is then checked for
 * error entries. A client failure or an error response becomes a localized message that is posted
 * to the message bus as an error event, and the command fails. Success returns OK without posting
 * anything.
 */
package app.zebra;

import android.content.Context;

import com.google.inject.Inject;

import app.mxservice.ZebraMxFrameworkClientException;
import app.resources.ZebraStrings;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import app.util2.StringUtils;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.control.ResetException;
import comm.messages.LogEventType;
import ds.message.LogLevel;
import app.messagebus.MessageBus;

public class SystemUpdateCommand implements CommandRunner {
    private static final int SUCCESS_CODE = 1;
    private static final int FAILURE_CODE = 0;
    private static final Logger LOG = LoggerFactory.getLogger(SystemUpdateCommand.class);
    public static final String SYSTEM_UPDATE_NAME = "install_system_update";
    /**
     * One %s placeholder, filled with the zip path as the ZipFile parameter inside the PowerMgr
     * characteristic.
     */
    private static final String WAP_XML_TEMPLATE = "<wap-provisioningdoc><characteristic version=\"4.2\" type=\"PowerMgr\"><parm name=\"ResetAction\" value=\"8\" /><characteristic type=\"file-details\"><parm name=\"ZipFile\" value=\"%s\"/></characteristic></characteristic></wap-provisioningdoc>";

    private final ZebraMxFrameworkClient processor;
    private final MessageBus messageSender;
    private final Context context;

    @Inject
    public SystemUpdateCommand(ZebraMxFrameworkClient processor,
                               MessageBus messageSender,
                               Context context) {
        this.processor = processor;
        this.messageSender = messageSender;
        this.context = context;
    }

    /**
     * The path is inserted verbatim as an attribute value, so it must not contain characters that
     * need XML escaping, such as a double quote or ampersand.
     */
    protected String buildProvisioningXml(String zipPath) {
        return String.format(WAP_XML_TEMPLATE, zipPath);
    }

    @Override
    public ScriptResult execute(String[] parameters) throws ShebangException {
        // Only the first parameter is used; any further ones are ignored.
        if (parameters.length < 1) {
            LOG.warn("Invalid number of parameters, Expecting ota file path");
            return ScriptResult.FAILED;
        }

        String otaFilePath = parameters[0];
        LOG.debug("xmlPath: {}", otaFilePath);

        String errorDescription = null;
        try {

            String provXml = buildProvisioningXml(otaFilePath);

            String result = processor.processXML(provXml);
            LOG.debug("({}) Response: {}", otaFilePath, result);
            // A response that lists errors makes validateResponse throw ResetException, so it is
            // reported through the process-failed text.
            if (ZebraXmlParser.validateResponse(result))
                LOG.debug("({}) Process xml successful", otaFilePath);
        } catch (ZebraMxFrameworkClientException e) {
            errorDescription = context.getString(ZebraStrings.system_update_service_failed, otaFilePath);
            LOG.error("{}", errorDescription, e);
        } catch (ResetException e) {
            errorDescription = context.getString(ZebraStrings.system_update_process_failed, otaFilePath);
            LOG.error("{}", errorDescription, e);
        }

        // Both catch branches set errorDescription, so it stays null only when the request was
        // sent and validated.
        if (StringUtils.isEmpty(errorDescription)) {
            return ScriptResult.OK;
        }

        messageSender.sendMessage(DsMessage.create(errorDescription, LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
        return ScriptResult.FAILED;
    }
}
