/*
 * Reports the results of VPN configuration commands that arrive by broadcast. For the result
 * action it reads the command and result extras. A result of "fail" sends an error message with
 * the command and its failure reason to the message bus and logs it; any other result is logged as
 * a success. Other actions are ignored.
 */
package net.quaritor.mobicontrol.vpn;

import android.content.Context;
import android.content.Intent;

import ds.message.LogLevel;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import comm.messages.LogEventType;

import app.resources.ResourceIds;

public class LgVpnSettingsManagerBroadcastReceiver extends BroadcastReceiverWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(LgVpnSettingsManagerBroadcastReceiver.class);

    private final MessageBus messageBus;

    public LgVpnSettingsManagerBroadcastReceiver(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    private void sendMessageToDs(String error) {
        Message2 dsMessage = DsMessage.create(error, LogEventType.DEVICE_ERROR, LogLevel.ERROR);

        messageBus.sendMessage(dsMessage);
    }

    @Override
    public void onProcess(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lge.mdm.intent.action.VPN_CONFIGURATION_RESULT".equals(action)) {
            String command = intent.getStringExtra("configCommand");
            String result = intent.getStringExtra("configResult");

            // A missing result extra is null, which does not equal "fail", so that case is logged
            // as a success.
            if ("fail".equals(result)) {
                String failReason = intent.getStringExtra("failReason");
                sendMessageToDs(context.getString(ResourceIds.COMMAND_FAILED_FORMAT, command, failReason));
                LOGGER.error("Command {} failed, reason={}", command, failReason);
            } else {
                LOGGER.info("Command {} success", command);
            }
        }
    }
}
