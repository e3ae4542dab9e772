/*
 * Tracks whether the device is in battery-swap mode from two custom broadcast actions and exposes
 * that flag through isInBatterySwapMode. On the low-priority startup lifecycle message it
 * registers itself as an exported receiver for the entry and exit actions. On shutdown it
 * unregisters itself from the stored context. The flag starts false and changes only when one of
 * these two actions arrives.
 */
package net.quaritor.mobicontrol.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Priority;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class ZebraBatterySwapBroadcastReceiver extends BroadcastReceiverWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ZebraBatterySwapBroadcastReceiver.class);

    static final String BATTERYSWAP_ENTRY_ACTION = "com.zebra.batteryswap.entry";
    static final String BATTERYSWAP_EXIT_ACTION = "com.zebra.batteryswap.exit";

    /**
     * False until the first entry action; a repeated entry or exit simply writes the same value
     * again.
     */
    private boolean isInBatterySwapMode;
    private final Context context;

    private final ReceiverRegistrar broadcastReceiverRegistrar;

    @Inject
    public ZebraBatterySwapBroadcastReceiver(Context context, ReceiverRegistrar broadcastReceiverRegistrar){
        this.context = context;
        this.broadcastReceiverRegistrar = broadcastReceiverRegistrar;
    }

    public boolean isInBatterySwapMode() {
        return this.isInBatterySwapMode;
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {
        LOGGER.debug("begin");
        // Actions are compared ignoring case, and any other action leaves the flag unchanged.
        if (BATTERYSWAP_ENTRY_ACTION.equalsIgnoreCase(intent.getAction())) {
            this.isInBatterySwapMode = true;
            LOGGER.info("Device is in battery swap mode.");
        } else if (BATTERYSWAP_EXIT_ACTION.equalsIgnoreCase(intent.getAction())) {
            this.isInBatterySwapMode = false;
            LOGGER.info("Device went out from battery swap mode.");
        }
        LOGGER.debug("end");
    }

    @Subscriptions(value = @Subscription(value = "net.quaritor.mobicontrol.lifecycle.startup", withPriority = Priority.LOW) )
    void registerReceiver() {

        // Two registrations are made, one filter per action, both for this same receiver.
        // RECEIVER_EXPORTED allows broadcasts sent by other apps to reach it.
        this.broadcastReceiverRegistrar.registerReceiver(this.context,this, new IntentFilter(BATTERYSWAP_ENTRY_ACTION), Context.RECEIVER_EXPORTED);
        this.broadcastReceiverRegistrar.registerReceiver(this.context,this, new IntentFilter(BATTERYSWAP_EXIT_ACTION), Context.RECEIVER_EXPORTED);

    }

    @Subscriptions(value = @Subscription("net.quaritor.mobicontrol.lifecycle.shutdown"))
    void unregisterReceiver() {
        this.context.unregisterReceiver(this);
    }

}
