/*
 * Registers one receiver for connectivity-change broadcasts when the pre-startup lifecycle message
 * arrives, and unregisters through the same registrar on shutdown. The receiver does no work
 * itself: every intent is handed to BroadcastService.enqueueWork. Subclasses change the registered
 * actions by overriding getActions, and they reach the shared receiver and registrar through the
 * protected getters.
 */
package net.quaritor.mobicontrol.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BroadcastService;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.featurecontrol.BroadcastReceiverRegistrar;

@Subscriptions({
        @Subscription(value = "net.quaritor.mobicontrol.lifecycle.pre_startup"),
        @Subscription(value = "net.quaritor.mobicontrol.lifecycle.shutdown")
})
public class Android70ManualBroadcastListener implements MessageReceiver {

    private static final String[] connectivityActions = new String[]{ConnectivityManager.CONNECTIVITY_ACTION};

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(Context context, Intent intent) {
            BroadcastService.enqueueWork(context, intent, getClass().getCanonicalName());
        }
    };

    private final BroadcastReceiverRegistrar actionHelper;

    @Inject
    public Android70ManualBroadcastListener(BroadcastReceiverRegistrar aActionHelper) {
        actionHelper = aActionHelper;
    }

    protected BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    protected BroadcastReceiverRegistrar getActionHelper() {
        return actionHelper;
    }

    @SuppressWarnings("SameReturnValue")
    protected String[] getActions() {
        return connectivityActions;
    }

    // Calls getActions() rather than reading the field, so a subclass override decides which
    // actions are registered.
    protected void registerReceiver() {
        actionHelper.registerForActions(broadcastReceiver, getActions());
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        // Only these two destinations are acted on, matching the two subscriptions declared on the
        // class; any other message is ignored.
        if (message.isDestination("net.quaritor.mobicontrol.lifecycle.pre_startup")) {
            registerReceiver();
        } else if (message.isDestination("net.quaritor.mobicontrol.lifecycle.shutdown")) {
            actionHelper.unregister();
        }
    }
}
