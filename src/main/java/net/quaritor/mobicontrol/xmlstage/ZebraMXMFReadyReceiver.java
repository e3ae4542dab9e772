/*
 * Relays the Zebra MX framework's "service is ready" broadcast onto the app's message bus as a
 * ZEBRA_MXMF_READY message with an empty payload. Intents that are null or carry no action are
 * dropped before any injection or logging. Broadcasts with any other action are logged but send
 * nothing.
 */
package net.quaritor.mobicontrol.xmlstage;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.broadcastreceiver.ProtectedBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

public class ZebraMXMFReadyReceiver extends ProtectedBroadcastReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZebraMXMFReadyReceiver.class);
    private static final String MX_SERVICE_READY = "com.symbol.mxmf.intent.MX_FRAMEWORK_SERVICE_IS_READY";

    @Inject
    private MessageBus messageBus;

    @Override
    public void onProcess(Context context, Intent intent) {
        if (isIntentInvalid(intent)) {
            return;
        }
        // The message bus field is filled here, so it is only usable after this line and stays
        // unset for rejected intents.
        InjectorAccess.getInjector().injectMembers(this);
        LOGGER.info("Received intent: {}", intent);
        if (MX_SERVICE_READY.equals(intent.getAction())) {
            LOGGER.info("Received MXMF intent and send ZEBRA_MXMF_READY message : {}", intent);
            messageBus.send(Message2.create("net.quaritor.mobicontrol.ZEBRA_MXMF_READY", ""));
        }
    }

    private static boolean isIntentInvalid(Intent intent) {
        return intent == null || intent.getAction() == null;
    }
}
