/*
 * Adapts one broadcast Intent to the TetheringStatus questions asked by the tethering features.
 * Each answer is computed on demand by matching the intent's action string and reading its extras.
 * The caller names the extra that holds the active-tether list, and the TetheringManager is
 * consulted only to check whether any listed interface is one it recognises.
 */
package app.tethering;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.ArrayList;

public final class IntentTetherEvents implements TetheringStatus {
    private final Intent intent;
    private final TetheringManager tetheringManager;
    private final String extraActiveTether;

    public IntentTetherEvents(Intent intent, TetheringManager tetheringManager, String extraActiveTether) {
        this.intent = intent;
        this.tetheringManager = tetheringManager;
        this.extraActiveTether = extraActiveTether;
    }

    private final boolean hasActiveTetherExtra(Intent intent) {
        if ("android.net.conn.TETHER_STATE_CHANGED".equals(intent.getAction())) {
            ArrayList<String> activeTethers = intent.getStringArrayListExtra(extraActiveTether);
            // The check passes only when the list is present, non-empty and findActiveInterface
            // returns a match. For example, an empty list returns false without consulting the
            // manager.
            return (activeTethers == null || activeTethers.isEmpty() || tetheringManager.findActiveInterface(activeTethers) == null) ? false : true;
        }
        return false;
    }

    private final boolean isUsbConnectedIntent(Intent intent) {
        return "android.hardware.usb.action.USB_STATE".equals(intent.getAction()) && intent.getBooleanExtra("connected", false);
    }

    @Override
    public boolean isTetherStateChanged() {
        return "android.net.conn.TETHER_STATE_CHANGED".equals(this.intent.getAction()) || "android.net.wifi.WIFI_AP_STATE_CHANGED".equals(this.intent.getAction()) || "android.net.wifi.supplicant.STATE_CHANGE".equals(this.intent.getAction());
    }

    @Override
    public boolean isUsbConnected() {
        return isUsbConnectedIntent(this.intent);
    }

    @Override
    public boolean hasActiveTether() {
        return hasActiveTetherExtra(this.intent);
    }

    @Override
    public boolean isWifiP2pEnabled() {
        // getIntExtra returns -1 when the extra is absent, and -1 never equals
        // WIFI_P2P_STATE_ENABLED, so a missing state reads as not enabled.
        return "android.net.wifi.p2p.STATE_CHANGED".equals(this.intent.getAction()) && WifiP2pManager.WIFI_P2P_STATE_ENABLED == this.intent.getIntExtra("wifi_p2p_state", -1);
    }
}
