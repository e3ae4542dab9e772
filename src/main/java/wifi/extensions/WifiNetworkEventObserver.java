package wifi.extensions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches Wi-Fi networks through the connectivity service and keeps the device on the managed
 * SSID of highest priority: a network that comes up is checked against the priority queue, and
 * a Wi-Fi state change asks the priority manager to move to the preferred SSID.
 */
public class WifiNetworkEventObserver implements NetworkEventObserver {
    private static final Logger LOG = LoggerFactory.getLogger(WifiNetworkEventObserver.class);

    private final Context context;
    private final WifiPriorityManager priorityManager;
    private ConnectivityManager.NetworkCallback callback;

    @Inject
    public WifiNetworkEventObserver(Context context, WifiPriorityManager priorityManager) {
        this.context = context;
        this.priorityManager = priorityManager;
    }

    @Override
    public synchronized void register() {
        if (callback != null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            LOG.warn("No connectivity service, Wi-Fi network events are not observed");
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                onNetworkAvailable();
            }

            @Override
            public void onLost(Network network) {
                onNetworkLost();
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        connectivityManager.registerNetworkCallback(request, callback);
    }

    @Override
    public synchronized void unregister() {
        if (callback == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(callback);
        }
        callback = null;
    }

    @Override
    public void onNetworkAvailable() {
        LOG.debug("Wi-Fi network available");
        priorityManager.onNetworkConnected(true);
    }

    @Override
    public void onNetworkLost() {
        LOG.debug("Wi-Fi network lost");
        PreferredSsidState.instance.setPreferredConnected(false);
    }

    @Override
    public void onWifiStateChanged() {
        priorityManager.refreshPriorities(true);
        priorityManager.forceConnect(!priorityManager.getPriorityQueue().isEmpty());
    }
}
