package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;

/**
 * Tells whether the device's network lets the agent reach the deployment server: a connection is
 * tried only over a connected network, and an open one is dropped when the network is gone.
 */
public class ConnectivityChecker {

    private final ConnectivityManager connectivityManager;

    @Inject
    public ConnectivityChecker(final Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * True while the device has a connected network.
     */
    public boolean isAvailable() {
        if (connectivityManager == null) {
            return false;
        }
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The device is in a state to connect ("connect" without -f checks it).
     */
    public boolean isReady() {
        return isAvailable();
    }

    public boolean isConnectionAllowed() {
        return isAvailable();
    }

    public boolean isDisconnectRequired() {
        return !isAvailable();
    }
}
