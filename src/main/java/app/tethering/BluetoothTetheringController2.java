/*
 * Drives Bluetooth tethering through ConnectivityManager's tethering-type calls. startTethering2
 * calls stopTethering for TETHERING_BLUETOOTH, and resetTethering calls startTethering for the
 * same type.
 */
package app.tethering;

import android.net.ConnectivityManager;

import com.google.inject.Inject;

import java.util.List;

import app.arrays.ArgumentsUtils;

public class BluetoothTetheringController2 extends ConnectivityTetheringManager {
    @Inject
    public BluetoothTetheringController2(ConnectivityManager connectivityManager) {
        super(connectivityManager);
    }

    @Override
    public List<String> getTetherableInterfaces() {
        String[] regexs = getConnectivityManager().getTetherableBluetoothRegexs();
        return ArgumentsUtils.toList(regexs);
    }

    @Override
    public void startTethering2() {
        getConnectivityManager().stopTethering(ConnectivityManager.TETHERING_BLUETOOTH);
    }

    @Override
    public void resetTethering() {
        // The false argument requests no provisioning UI. The callback overrides nothing, so the
        // outcome of the start request is not observed.
        getConnectivityManager().startTethering(ConnectivityManager.TETHERING_BLUETOOTH, false, new ConnectivityManager.OnStartTetheringCallback() {
        });
    }
}
