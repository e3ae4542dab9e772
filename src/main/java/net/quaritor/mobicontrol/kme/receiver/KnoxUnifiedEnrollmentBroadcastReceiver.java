/*
 * Turns two Knox enrollment broadcasts into message-bus messages. Every intent with an action is
 * logged. A launch-app intent with extras is forwarded with its extras, and an unenroll intent is
 * forwarded as a bare message named after the action.
 */
package net.quaritor.mobicontrol.kme.receiver;

import android.content.Context;
import android.content.Intent;

import app.util2.BundleSerializer;

import javax.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.broadcastreceiver.ProtectedBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;

public class KnoxUnifiedEnrollmentBroadcastReceiver extends ProtectedBroadcastReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(KnoxUnifiedEnrollmentBroadcastReceiver.class);

    private static final String ACTION_LAUNCH_APP = "com.sec.enterprise.knox.intent.action.LAUNCH_APP";
    private static final String ACTION_UNENROLL_FROM_UMC = "com.sec.enterprise.knox.intent.action.UNENROLL_FROM_UMC";

    /**
     * Filled in by the injectMembers call in onProcess, not at construction, so it stays null
     * until an intent with an action arrives.
     */
    @Inject
    private MessageBus messageBus;

    @Override
    public void onProcess(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            InjectorAccess.getInjector().injectMembers(this);
            LOGGER.info("Received intent: {}", intent);
            // A launch-app intent without extras falls through to the unenroll check, which also
            // fails, so it is only logged.
            if (ACTION_LAUNCH_APP.equals(intent.getAction()) && intent.getExtras() != null) {
                MessageBundle bundle = BundleSerializer.toMap(intent.getExtras());
                messageBus.sendMessage(Message2.createWithData(ACTION_LAUNCH_APP, "", bundle));
            } else if (ACTION_UNENROLL_FROM_UMC.equals(intent.getAction())) {
                messageBus.sendMessage(Message2.create(ACTION_UNENROLL_FROM_UMC));
            }
        }
    }
}
