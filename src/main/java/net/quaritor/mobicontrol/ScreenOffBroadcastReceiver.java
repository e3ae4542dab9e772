/*
 * Listens for the platform screen-off broadcast, logs its action, and queues a new intent carrying
 * that action through BroadcastService.enqueueWork; null intents and other actions are ignored.
 */
package net.quaritor.mobicontrol;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenOffBroadcastReceiver extends BroadcastReceiverWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScreenOffBroadcastReceiver.class);

    @Override
    public void onProcess(final Context context, final Intent intent) {
        if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            LOGGER.info("action: {}", intent.getAction());
            // A fresh Intent is built, so no extras from the received intent are passed on.
            Intent screenOffIntent = new Intent();
            screenOffIntent.setAction(Intent.ACTION_SCREEN_OFF);
            BroadcastService.enqueueWork(context, screenOffIntent);
        }
    }
}
