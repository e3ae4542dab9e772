/*
 * Returns the Bluetooth tetherable-interface patterns from ConnectivityManager as a list. Its
 * startTethering2 does nothing but call the inherited untetherInterfaces.
 */
package app.tethering;

import android.net.ConnectivityManager;

import com.google.inject.Inject;

import java.util.List;

import app.arrays.ArgumentsUtils;

public final class BluetoothTetherRegexProvider extends ConnectivityTetheringManager {
    @Inject
    public BluetoothTetherRegexProvider(ConnectivityManager connectivityManager) {
        super(connectivityManager);
    }

    @Override
    public List<String> getTetherableInterfaces() {
        String[] regexs = getConnectivityManager().getTetherableBluetoothRegexs();
        return ArgumentsUtils.toList(regexs);
    }

    @Override
    public void startTethering2() {
        untetherInterfaces();
    }
}
