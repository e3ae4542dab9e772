/*
 * Extends the connectivity listener to a wider set of system broadcasts, all handled by the
 * inherited receiver that forwards intents to BroadcastService. On pre-startup the parent first
 * registers the plain actions returned by getActions. This class then adds the package actions
 * under the package data scheme and the media actions under the file scheme. On shutdown only the
 * parent's unregister runs.
 */
package net.quaritor.mobicontrol.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.featurecontrol.BroadcastReceiverRegistrar;

@Subscriptions({
        @Subscription(value = "net.quaritor.mobicontrol.lifecycle.pre_startup"),
        @Subscription(value = "net.quaritor.mobicontrol.lifecycle.shutdown")
})
public class SystemEventBroadcastListener extends Android70ManualBroadcastListener {

    // Package and media broadcasts carry a data URI with these schemes, and an IntentFilter that
    // declares no data scheme does not match intents carrying data, so these actions need separate
    // scheme registrations.
    private static final String PACKAGE_SCHEME = "package";
    private static final String FILE_SCHEME = "file";

    private static final String[] SYSTEM_ACTIONS = new String[]{
            ConnectivityManager.CONNECTIVITY_ACTION,
            WifiManager.RSSI_CHANGED_ACTION,
            WifiManager.WIFI_STATE_CHANGED_ACTION,
            Intent.ACTION_USER_PRESENT,
            "android.intent.action.SIG_STR",
            Intent.ACTION_POWER_CONNECTED,
            Intent.ACTION_POWER_DISCONNECTED,
            "android.hardware.usb.action.USB_STATE",
            Intent.ACTION_SHUTDOWN,
            "android.intent.action.SIM_STATE_CHANGED"
    };

    private static final String[] PACKAGE_ACTIONS = new String[]{
            Intent.ACTION_PACKAGE_REPLACED,
            Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_REMOVED,
            Intent.ACTION_PACKAGE_CHANGED
    };

    private static final String[] MEDIA_ACTIONS = new String[]{
            Intent.ACTION_MEDIA_MOUNTED,
            Intent.ACTION_MEDIA_UNMOUNTED,
            Intent.ACTION_MEDIA_SCANNER_FINISHED
    };

    @Inject
    public SystemEventBroadcastListener(BroadcastReceiverRegistrar aActionHelper) {
        super(aActionHelper);
    }

    // Replaces the parent's list rather than adding to it; connectivity changes still arrive
    // because SYSTEM_ACTIONS lists CONNECTIVITY_ACTION itself.
    @Override
    protected String[] getActions() {
        return SYSTEM_ACTIONS;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        // The parent runs first, so on pre-startup the plain actions are registered before the
        // scheme-filtered ones, all with the same receiver.
        super.receive(message);
        BroadcastReceiverRegistrar actionHelper = getActionHelper();
        BroadcastReceiver broadcastReceiver = getBroadcastReceiver();
        if (message.isDestination("net.quaritor.mobicontrol.lifecycle.pre_startup")) {
            actionHelper.registerForScheme(broadcastReceiver, PACKAGE_SCHEME, PACKAGE_ACTIONS);
            actionHelper.registerForScheme(broadcastReceiver, FILE_SCHEME, MEDIA_ACTIONS);
        }
    }
}
