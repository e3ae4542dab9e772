/*
 * Forwards the extras of the Knox update-version result broadcast to the message bus as a map, on
 * a result topic. Nothing is done unless a corporate id is present in the settings.
 */
package net.quaritor.mobicontrol.jalrorel.receiver;

import android.content.Context;
import android.content.Intent;

import app.util2.BundleSerializer;

import jalrorel.status.JalrorelSettings;

import javax.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.broadcastreceiver.ProtectedBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

public class SamsungJalrorelResultCodeReceiver extends ProtectedBroadcastReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungJalrorelResultCodeReceiver.class);
    private static final String ACTION_UPDATE_VERSION_RESULT = "com.samsung.android.knox.intent.action.UPDATE_FOTA_VERSION_RESULT";

    @Inject
    private JalrorelSettings samsungJalrorelStorage;

    @Inject
    private MessageBus messageBus;

    @Override
    public void onProcess(Context context, Intent intent) {
        // Fields are injected on every broadcast before either one is read; without this call both
        // would still be null.
        InjectorAccess.getInjector().injectMembers(this);
        if (samsungJalrorelStorage.getCorpId().isPresent()) {
            LOGGER.debug("begin - intent: {}", intent);
            // The action is compared ignoring case. With a corp id present, other actions are
            // logged but post nothing.
            if(ACTION_UPDATE_VERSION_RESULT.equalsIgnoreCase(intent.getAction())) {
                // The extras are converted into a map that becomes the bus message's data on the
                // update-version result topic.
                messageBus.postMessage(new Message2("net.quaritor.mobicontrol.jalrorel.update.version.result", "", BundleSerializer.toMap(intent.getExtras())));
            }
            LOGGER.debug("end");
        }
    }
}
