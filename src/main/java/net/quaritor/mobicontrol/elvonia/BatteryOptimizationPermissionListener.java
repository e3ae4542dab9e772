/*
 * Relays the platform's battery-optimization whitelist change broadcast to a set of in-process
 * listeners. register runs on the post-startup and feature-apply bus topics and registers one
 * exported broadcast receiver; the registered flag turns later calls into no-ops. On each
 * broadcast, the receiver copies the listener set under this object's lock and notifies the copy
 * outside the lock. Listeners can therefore add or remove themselves during a callback without
 * disturbing the iteration.
 */
package net.quaritor.mobicontrol.elvonia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class BatteryOptimizationPermissionListener {
    private static final String whitelistChangedAction = "android.os.action.POWER_SAVE_WHITELIST_CHANGED";
    private static final Logger logger = LoggerFactory.getLogger(BatteryOptimizationPermissionListener.class);

    public interface PermissionChangeListener {
        public void onPermissionChanged();
    }

    private final Context context;
    private final ReceiverRegistrar receiverRegistrar;
    /**
     * Guarded by this object's lock. Because it is a HashSet, adding the same listener twice keeps
     * one entry, which is notified once.
     */
    private final Set<PermissionChangeListener> listeners = new HashSet<>();
    /**
     * Set to true only in register and never reset, so the receiver is registered at most once per
     * instance.
     */
    private boolean registered;

    @Inject
    public BatteryOptimizationPermissionListener(Context context, ReceiverRegistrar receiverRegistrar) {
        this.context = context;
        this.receiverRegistrar = receiverRegistrar;
        registered = false;
    }

    private final BroadcastReceiver whitelistReceiver = new BroadcastReceiverWrapper()
    {
        @Override
        public void onProcess(Context context, Intent intent)
        {
            logger.debug("Battery optimization permission changed");
            Set<PermissionChangeListener> snapshot;
            synchronized (BatteryOptimizationPermissionListener.this) {
                snapshot = new HashSet<>(listeners);
            }
            for (PermissionChangeListener listner: snapshot){
                // Listeners added or removed during this loop take effect from the next broadcast,
                // since the loop walks the snapshot.
                listner.onPermissionChanged();
            }
        }
    };

    public synchronized void addListener(PermissionChangeListener listener){
        listeners.add(listener);
    }

    @Subscriptions({
        @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
        @Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature")
    })
    public void register() {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(whitelistChangedAction);
            // RECEIVER_EXPORTED lets the receiver get this broadcast, which the platform sends
            // from outside the app.
            receiverRegistrar.registerReceiver(context, whitelistReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            registered = true;
        }
    }

    public synchronized void removeListener(PermissionChangeListener listener){
        listeners.remove(listener);
    }
}
