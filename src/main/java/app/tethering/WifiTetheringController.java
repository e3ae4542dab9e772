/*
 * Drives Wi-Fi tethering through ConnectivityManager's tethering-type calls. startTethering2 calls
 * stopTethering for TETHERING_WIFI, and resetTethering calls startTethering for the same type.
 */
package app.tethering;

import android.net.ConnectivityManager;

import com.google.inject.Inject;

import java.util.List;

import app.arrays.ArgumentsUtils;

public class WifiTetheringController extends ConnectivityTetheringManager {
    @Inject
    public WifiTetheringController(ConnectivityManager connectivityManager) {
        super(connectivityManager);
    }

    @Override
    public List<String> getTetherableInterfaces() {
        String[] regexs = getConnectivityManager().getTetherableWifiRegexs();
        return ArgumentsUtils.toList(regexs);
    }

    @Override
    public void startTethering2() {
        getConnectivityManager().stopTethering(ConnectivityManager.TETHERING_WIFI);
    }

    @Override
    public void resetTethering() {
        // The false argument requests no provisioning UI, and the empty callback leaves the result
        // unobserved.
        getConnectivityManager().startTethering(ConnectivityManager.TETHERING_WIFI, false, new ConnectivityManager.OnStartTetheringCallback() {
        });
    }
}
