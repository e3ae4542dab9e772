package app.tethering;

import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * A device that tethers over USB (interface rndis0, tethered): Robolectric's connectivity manager
 * has no tethering. Records the tethering types stopped.
 */
@Implements(ConnectivityManager.class)
public class TetheringDeviceShadow extends ShadowConnectivityManager {
    static final List<Integer> stopped = new ArrayList<>();

    @Implementation
    protected boolean isTetheringSupported() {
        return true;
    }

    @Implementation
    protected String[] getTetherableUsbRegexs() {
        return new String[]{"rndis\\d"};
    }

    @Implementation
    protected String[] getTetherableWifiRegexs() {
        return new String[0];
    }

    @Implementation
    protected String[] getTetherableBluetoothRegexs() {
        return new String[0];
    }

    @Implementation
    protected String[] getTetheredIfaces() {
        return new String[]{"rndis0"};
    }

    @Implementation
    protected void stopTethering(int type) {
        stopped.add(type);
    }
}
