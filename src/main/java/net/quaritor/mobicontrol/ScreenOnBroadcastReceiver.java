package net.quaritor.mobicontrol;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The screen-on counterpart of {@link ScreenOffBroadcastReceiver}: the control service registers
 * both; a screen-on broadcast is queued to the {@link BroadcastService} with its action only.
 */
public class ScreenOnBroadcastReceiver extends BroadcastReceiverWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScreenOnBroadcastReceiver.class);

    @Override
    public void onProcess(final Context context, final Intent intent) {
        if (intent != null && Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            LOGGER.info("action: {}", intent.getAction());
            Intent screenOnIntent = new Intent();
            screenOnIntent.setAction(Intent.ACTION_SCREEN_ON);
            BroadcastService.enqueueWork(context, screenOnIntent);
        }
    }
}
