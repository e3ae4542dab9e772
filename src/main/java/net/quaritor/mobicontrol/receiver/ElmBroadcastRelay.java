/*
 * Forwards each received broadcast onto the message bus. The intent's extras are converted to a
 * MessageBundle and sent as a message named after the intent action. The bus is injected at the
 * start of every onProcess call, so messageBus is set before it is used.
 */
package net.quaritor.mobicontrol.receiver;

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

public class ElmBroadcastRelay extends ProtectedBroadcastReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(ElmBroadcastRelay.class);

    @Inject
    private MessageBus messageBus;

    @Override
    public void onProcess(final Context context, final Intent intent) {
        InjectorAccess.getInjector().injectMembers(this);

        LOGGER.info("Received intent: {}", intent);

        final MessageBundle map = BundleSerializer.toMap(intent.getExtras());
        final Message2 message = Message2.create(intent.getAction(), null, map);
        messageBus.sendMessage(message);
    }
}
