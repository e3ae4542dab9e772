/*
 * Device address provider that DeviceAddressModule binds as the singleton ConnectivityState. It
 * takes the same dependencies as DeviceAddressProvider and changes only how network availability
 * is judged.
 */
package app.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;

import app.featurecontrol.BluetoothAdapterController;
import app.util2.SystemProperties;

import javax.inject.Inject;

import wifi.WifiController;

public final class ExtendedDeviceAddressProvider extends DeviceAddressProvider {

    private final ConnectivityManager connectivityManager3;

    @Inject
    public ExtendedDeviceAddressProvider(Context context,
                                         WifiController wiFiManager,
                                         WifiApController wifiApManager,
                                         ConnectivityManager connectivityManager,
                                         NetworkTypeDetector cellularConnectionInfoHelper,
                                         BluetoothAdapterController bluetoothAdapterWrapper,
                                         SystemProperties systemProperties) {
        super(context, wiFiManager, wifiApManager, connectivityManager, cellularConnectionInfoHelper, bluetoothAdapterWrapper, systemProperties);
        this.connectivityManager3 = connectivityManager;
    }

    @Override
    public boolean isNetworkAvailable() {
        // Reports available when the inherited check passes or mobile data is enabled, so enabled
        // data alone is enough for a true result.
        return super.isNetworkAvailable() || isMobileDataEnabled();
    }
}
