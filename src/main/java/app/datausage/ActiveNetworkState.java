/*
 * Reads the device's active network once, when the object is built, and answers whether that
 * network is cellular or tethered and whether it is connected or disconnected. Every query reads
 * that stored NetworkInfo, so a new instance is needed to see a later state. When the device has
 * no active network, all four queries return false.
 */
package app.datausage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;

/**
 * Default {@link NetworkStateChecker} implementation based on {@link ConnectivityManager}
 */
public class ActiveNetworkState implements NetworkStateChecker {

    /**
     * Captured only in the constructor; it may be null when no network is active, and every method
     * checks for that first.
     */
    private final NetworkInfo activeNetwork;

    @Inject
    public ActiveNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Tethering here means a network of type TYPE_MOBILE_DUN. The type and the state must both
     * match, so a DUN network in a state such as CONNECTING gives false from both tethering
     * queries.
     */
    @Override
    public boolean isTetheringDisconnected() {
        return activeNetwork != null && ConnectivityManager.TYPE_MOBILE_DUN == activeNetwork.getType() && NetworkInfo.State.DISCONNECTED == activeNetwork.getState();
    }

    @Override
    public boolean isCellularDisconnected() {
        return activeNetwork != null && ConnectivityManager.TYPE_MOBILE == activeNetwork.getType() && NetworkInfo.State.DISCONNECTED == activeNetwork.getState();
    }

    @Override
    public boolean isCellularConnected() {
        return activeNetwork != null && ConnectivityManager.TYPE_MOBILE == activeNetwork.getType() && NetworkInfo.State.CONNECTED == activeNetwork.getState();
    }

    @Override
    public boolean isTetheringConnected() {
        return activeNetwork != null && ConnectivityManager.TYPE_MOBILE_DUN == activeNetwork.getType() && NetworkInfo.State.CONNECTED == activeNetwork.getState();
    }

    @Override
    public String toString() {
        // Gives a fixed text instead of failing when the stored network is null; otherwise it
        // prints the numeric type, the type name and the state.
        if (activeNetwork == null) {
            return "no active network";
        }
        return String.format("type=%s; typeName=%s; state=%s",
                activeNetwork.getType(),
                activeNetwork.getTypeName(),
                activeNetwork.getState()
        );
    }
}
