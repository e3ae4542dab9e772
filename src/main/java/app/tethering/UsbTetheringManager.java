/*
 * Connectivity-backed manager whose tetherable expressions are the platform's USB tether regexes;
 * it stays abstract because it does not implement startTethering2.
 */
package app.tethering;

import android.net.ConnectivityManager;

import java.util.List;
import kotlin.collections.ArraysKt;

/**
 * Tethering manager for USB tetherable interfaces.
 */
public abstract class UsbTetheringManager extends ConnectivityTetheringManager {

    public UsbTetheringManager(ConnectivityManager connectivityManager) {
        super(connectivityManager);
    }

    @Override
    public List<String> getTetherableInterfaces() {
        String[] tetherableUsbRegexs = getConnectivityManager().getTetherableUsbRegexs();

        return ArraysKt.asList(tetherableUsbRegexs);
    }
}
