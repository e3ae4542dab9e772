/*
 * Drives a Getac firmware update as a chain of broadcasts. execute only sends the check broadcast.
 * Each OTA_RESULT message from the message bus then carries an integer fota_state, which is mapped
 * to UpdateStatus and decides the next step. A downloadable update triggers the download broadcast
 * and a found update triggers the update broadcast. No-update, low-battery or failure states post
 * a device message instead. The class keeps no state between messages, so each step depends only
 * on the latest reported code.
 */
package device.sysupdate;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import res.CoreStrings;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

@Subscriber
public class GetacSystemUpdateCommand implements CommandRunner {
    private static final Logger logger = LoggerFactory.getLogger(GetacSystemUpdateCommand.class);
    public static final String INSTALL_COMMAND = "install_system_update";
    private static final String ACTION_CHECK_NEW_PARTIAL_FW = "com.getac.intent.action.FOTA_CHECK_NEW_PARTIAL_FW";
    private static final String ACTION_DOWNLOAD_NEW_PARTIAL_FW = "com.getac.intent.action.FOTA_DOWNLOAD_NEW_PARTIAL_FW";
    private static final String ACTION_UPDATE_PARTIAL = "com.getac.intent.action.FOTA_UPDATE_PARTIAL";
    private final Context context;
    private final MessageBus messageBus;

    @Inject
    public GetacSystemUpdateCommand(Context context, MessageBus messageBus) {
        this.context = context;
        this.messageBus = messageBus;
    }

    private void sendCheckBroadcast() {
        Intent intent = new Intent(ACTION_CHECK_NEW_PARTIAL_FW);
        context.sendBroadcast(intent);
    }

    private void sendDownloadBroadcast() {
        Intent intent = new Intent(ACTION_DOWNLOAD_NEW_PARTIAL_FW);
        context.sendBroadcast(intent);
    }

    /**
     * Codes without a case, such as EMPTY, NO_NETWORK, VERIFY_FILE or UNKNOWN from an unmapped
     * number, only log an error. For example fota_state 11 gives NEW_UPDATE_CAN_DOWNLOAD and sends
     * the download broadcast, while 9 maps to UNKNOWN and reaches the default branch.
     */
    private void handleStatus(UpdateStatus code) {
        switch (code) {
            case NEW_UPDATE_CAN_DOWNLOAD:
                logger.debug("Download process started");
                sendDownloadBroadcast();
                break;
            case UPDATE_FOUND:
                logger.debug("Update process started");
                sendUpdateBroadcast();
                break;
            // A download already in progress needs no broadcast, so nothing is sent here.
            case DOWNLOAD_UPDATE:
                logger.debug("Download already running");
                break;
            case NO_UPDATE_FOUND:
                logger.debug("No update found");
                postMessage(context.getString(CoreStrings.system_update_not_found), LogEventType.CUSTOM_MESSAGE);
                break;
            case LOW_BATTERY:
                logger.error("Low battery");
                postMessage(context.getString(CoreStrings.system_update_failed), LogEventType.DEVICE_ERROR);
                break;
            case VERIFY_FILE_FAILURE:
            case DOWNLOAD_OTA_FAILURE:
            case DOWNLOAD_MCU_FAILURE:
            case DOWNLOAD_BIOS_FAILURE:
                logger.error("Download OTA Failed.");
                postMessage(context.getString(CoreStrings.system_update_failed), LogEventType.DEVICE_ERROR);
                break;
            default:
                logger.error("Unexpected status code: {}", code);
        }
    }

    /**
     * Every posted message uses WARN level, whatever the event type passed in.
     */
    private void postMessage(String text, LogEventType eventType) {
        messageBus.postMessage(DsMessage.create(text, eventType, LogLevel.WARN));
    }

    private void sendUpdateBroadcast() {
        Intent intent = new Intent(ACTION_UPDATE_PARTIAL);
        context.sendBroadcast(intent);
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.OTA_RESULT")
    })
    public void onOtaResult(Message2 data) {
        // The code is read as an int from the message extras; UpdateStatus.from never returns
        // null, so handleStatus always receives a constant.
        int statusCodeData = data.getExtras().getInt("fota_state");
        logger.debug("Getac Ota Status code: {}", statusCodeData);
        handleStatus(UpdateStatus.from(statusCodeData));
    }

    @Override
    public ScriptResult execute(String[] arguments) throws ShebangException {
        sendCheckBroadcast();
        return ScriptResult.OK;
    }
}
