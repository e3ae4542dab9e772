/*
 * Reacts to the network-changed broadcast on the message bus. With a network available it reads
 * the current connection type, flags a type change on NetworkTypeChangeTracker when needed,
 * remembers the type and sends CHECK_SETTINGS_AND_CONNECT; without one it only sends the
 * no-connection action. lastConnectionType is private and written only in receive, so its value
 * carries from one broadcast to the next.
 */
package app.netinfo;

import app.control.MessageType;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED")
})
public class NetworkChangeReceiver implements MessageReceiver {
    private static final Logger log = LoggerFactory.getLogger(NetworkChangeReceiver.class);
    private final MessageBus broadcaster;
    private final ConnectivityState networkInfoProvider;
    private final NetworkTypeChangeTracker connectionManager;
    // TYPE_NONE means no connection type seen yet; it is only updated while a network is
    // available, so losing the network keeps the previous type.
    private int lastConnectionType = ConnectivityState.TYPE_NONE;
    // The five cellular codes; a move from one of them to another does not count as a type change.
    private static final Set<Integer> KNOWN_CONNECTION_TYPES = new HashSet<>();

    @Inject
    public NetworkChangeReceiver(MessageBus messageBus, ConnectivityState connectivityState, NetworkTypeChangeTracker networkTypeChangeTracker) {
        this.broadcaster = messageBus;
        this.networkInfoProvider = connectivityState;
        this.connectionManager = networkTypeChangeTracker;
    }

    @Override
    public void receive(Message2 message) {
        if (this.networkInfoProvider.isNetworkAvailable()) {
            int connectionType = this.networkInfoProvider.getConnectionType();
            log.debug("Connection type change: {} -> {}", lastConnectionType, connectionType);
            // True when both old and new types are cellular, or on the first event after start.
            // Examples: TYPE_CELLULAR_4G to TYPE_CELLULAR_5G gives true, so no flag; TYPE_WIFI to
            // TYPE_CELLULAR_4G gives false and, the types differing, sets the flag; TYPE_WIFI to
            // TYPE_ETHERNET also sets it.
            boolean withinKnownTypes = (KNOWN_CONNECTION_TYPES.contains(connectionType) && KNOWN_CONNECTION_TYPES.contains(lastConnectionType)) || lastConnectionType == ConnectivityState.TYPE_NONE;
            log.debug("Is connection type changed from/to cellular: {}", !withinKnownTypes);
            if (!withinKnownTypes && connectionType != lastConnectionType) {
                // This class only ever sets the flag to true and never clears it.
                this.connectionManager.setNetworkTypeChanged(true);
            }
            this.lastConnectionType = connectionType;
            this.broadcaster.sendMessage(MessageType.CHECK_SETTINGS_AND_CONNECT.asMessage());
            return;
        }
        this.broadcaster.sendAction("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION");
    }

    static {
        KNOWN_CONNECTION_TYPES.add(ConnectivityState.TYPE_CELLULAR);
        KNOWN_CONNECTION_TYPES.add(ConnectivityState.TYPE_CELLULAR_2G);
        KNOWN_CONNECTION_TYPES.add(ConnectivityState.TYPE_CELLULAR_3G);
        KNOWN_CONNECTION_TYPES.add(ConnectivityState.TYPE_CELLULAR_4G);
        KNOWN_CONNECTION_TYPES.add(ConnectivityState.TYPE_CELLULAR_5G);
    }
}
