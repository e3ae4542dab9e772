/*
 * Handles dock broadcasts by enqueuing a new intent carrying only ACTION_DOCK_EVENT to
 * BroadcastService, which maps it to the dock destination.
 */
package net.quaritor.mobicontrol;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DockEventBroadcastReceiver extends BroadcastReceiverWrapper {

    public static final DockCompanion Companion = new DockCompanion();

    private static final Logger LOGGER = LoggerFactory.getLogger(DockEventBroadcastReceiver.class);

    @Override
    public void onProcess(Context context, Intent intent) {

        LOGGER.info("Received dock event");

        // A null intent is logged as an error and nothing is enqueued.
        if (intent != null) {
            LOGGER.info("Dock event received....");
            LOGGER.info("action: {}", intent.getAction());

            // A fresh intent is built, so extras and data of the received intent are not passed
            // on.
            Intent dockIntent = new Intent();
            dockIntent.setAction(Intent.ACTION_DOCK_EVENT);
            // Mask 4 means no class name is attached.
            BroadcastService.Enqueuer.enqueueWithClassName$default(BroadcastService.Companion, context, dockIntent, null, 4, null);
        } else {
            LOGGER.error("Erroneous broadcast received ");
        }
    }

    public static final class DockCompanion {
        private DockCompanion() {
        }
    }
}
