/*
 * Turns device MDM email broadcasts into messages for the email error processor. onProcess logs
 * and ignores an intent with no action. For the config-changed action it forwards the intent
 * extras, converted to a map, with the result "success". For the EAS config-error action it
 * forwards them with a null result. Any other action is ignored.
 */
package net.quaritor.mobicontrol.email.ixnerio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.util2.BundleSerializer;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LgIxneRioConfigReceiver extends BroadcastReceiverWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(LgIxneRioConfigReceiver.class);

    private final MessageBus messageBus;

    LgIxneRioConfigReceiver(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public void onProcess(Context context, Intent intent) {
        if (intent.getAction() == null) {
            LOGGER.info("POP3/IMAP - No Action specified.");
        } else if (intent.getAction().equals("com.lge.mdm.intent.action.EMAIL_ACCOUNT_CONFIG_CHANGED")) {
            LOGGER.info("POP3/IMAP email config changed.");
            Bundle bundle = intent.getExtras();
            Message2 message = Message2.create("net.quaritor.mobicontrol.email.error.Processor", "success", BundleSerializer.toMap(bundle));
            messageBus.sendMessage(message);
        } else if (intent.getAction().equals("com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR")) {
            Bundle bundle = intent.getExtras();
            // The only difference from the success branch is null in place of "success"; the
            // destination and the extras map are built the same way.
            Message2 message = Message2.create("net.quaritor.mobicontrol.email.error.Processor", null, BundleSerializer.toMap(bundle));
            messageBus.sendMessage(message);
        }
    }
}
