/*
 * Connects a NetworkChangeBroadcastReceiver to the system connectivity-change broadcast.
 * removeListener builds a fresh receiver from the traffic checker and info resolver, attaches the
 * listener and registers the receiver through ReceiverRegistrar as not exported. addListener
 * detaches the listener from the receiver held in the field and unregisters that receiver from the
 * context. The field holds only the latest receiver, so unregistering relies on an earlier
 * registration having set it.
 */
package data.usage;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;
import app.datausage.NetworkInfoResolver;
import app.datausage.NetworkStateChecker;

import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkChangeBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers to get event when network changes.
 */
public final class NetworkChangeMonitor implements UsageListener {

    private static final Logger LOG = LoggerFactory.getLogger(NetworkChangeMonitor.class);

    /**
     * One shared filter for the single connectivity action, built once and used for every
     * registration.
     */
    private static final IntentFilter CONNECTIVITY_FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    private final Context context;
    private final NetworkStateChecker trafficSource;
    private final NetworkInfoResolver usageCalculator;
    private final ReceiverRegistrar receiverRegistrar;
    /**
     * Null until a registration creates a receiver; each registration replaces the reference with
     * a new receiver.
     */
    private NetworkChangeBroadcastReceiver receiver;

    @Inject
    public NetworkChangeMonitor(Context context, NetworkStateChecker trafficSource,
                                NetworkInfoResolver usageCalculator,
                                ReceiverRegistrar receiverRegistrar) {
        this.context = context;
        this.trafficSource = trafficSource;
        this.usageCalculator = usageCalculator;
        this.receiverRegistrar = receiverRegistrar;
    }

    @Override
    public void addListener(UsageResultConsumer listener) {
        receiver.unregisterListener(listener);
        context.unregisterReceiver(receiver);
        LOG.debug("Network change receiver unregistered.");
    }

    @Override
    public void removeListener(UsageResultConsumer listener) {
        receiver = new NetworkChangeBroadcastReceiver(trafficSource, usageCalculator);
        receiver.registerListener(listener);
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver, while system
        // broadcasts still arrive.
        receiverRegistrar.registerReceiver(context, receiver, CONNECTIVITY_FILTER, Context.RECEIVER_NOT_EXPORTED);
        LOG.debug("Network change receiver registered.");
    }
}
