/*
 * Broadcast receiver that passes a network-change broadcast on to registered UsageResultConsumer
 * listeners. For each listener, the resolver first reads the broadcast intent, and then the
 * listener is handed the state checker object. Listeners therefore see temNetworkInfo after
 * activeNetworkInfo has processed the intent. With no listeners registered, the intent is not
 * resolved at all.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import android.content.Context;
import android.content.Intent;

import app.datausage.NetworkInfoResolver;
import app.datausage.NetworkStateChecker;

import java.util.HashSet;
import java.util.Set;

import data.usage.UsageResultConsumer;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

public class NetworkChangeBroadcastReceiver extends BroadcastReceiverWrapper {

    /**
     * This is a plain HashSet with no locking. Registering the same listener twice keeps one
     * entry, so that listener is notified once per broadcast.
     */
    private final Set<UsageResultConsumer> listeners;
    private final NetworkStateChecker temNetworkInfo;
    private final NetworkInfoResolver activeNetworkInfo;

    public NetworkChangeBroadcastReceiver(NetworkStateChecker temNetworkInfo, NetworkInfoResolver activeNetworkInfo) {
        this.temNetworkInfo = temNetworkInfo;
        this.activeNetworkInfo = activeNetworkInfo;
        listeners = new HashSet<>();
    }

    @Override
    public void onProcess(Context context, Intent intent) {
        for (UsageResultConsumer listener : listeners) {
            activeNetworkInfo.resolveNetworkInfo(intent);
            listener.onResult(temNetworkInfo);
        }
    }

    public void registerListener(UsageResultConsumer listener) {
        listeners.add(listener);
    }

    public void unregisterListener(UsageResultConsumer listener) {
        listeners.remove(listener);
    }

}
