/*
 * DeviceAddressProvider that reads the Wi-Fi MAC address through DevicePolicyManager with the
 * injected admin component. It keeps its own references to the policy manager, admin component and
 * Wi-Fi controller, passing the controller to the superclass as well; getCarrierName asks the
 * controller whether Wi-Fi is on to decide which answer to give.
 */
package app.netinfo;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;

import app.featurecontrol.BluetoothAdapterController;
import app.util2.SystemProperties;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.WifiController;

public final class WifiApMacAddressProvider extends DeviceAddressProvider {
    public static final Companion Companion = new Companion();
    private static final Logger log = LoggerFactory.getLogger(WifiApMacAddressProvider.class);

    private final DevicePolicyManager devicePolicyManager2;
    private final ComponentName adminComponent2;
    private final WifiController wifiManager2;

    @Inject
    public WifiApMacAddressProvider(Context context, DevicePolicyManager devicePolicyManager, @Admin ComponentName admin, WifiController wiFiManager, WifiApController wifiApManager, ConnectivityManager connectivityManager, NetworkTypeDetector cellularConnectionInfoHelper, BluetoothAdapterController bluetoothAdapterWrapper, SystemProperties systemProperties) {
        super(context, wiFiManager, wifiApManager, connectivityManager, cellularConnectionInfoHelper, bluetoothAdapterWrapper, systemProperties);

        this.devicePolicyManager2 = devicePolicyManager;

        this.adminComponent2 = admin;

        this.wifiManager2 = wiFiManager;
    }

    @Override
    public String getCarrierName() {
        boolean isWifiOn = this.wifiManager2.isWifiOn();
        log.debug("Is WiFi enabled? {}", Boolean.valueOf(isWifiOn));
        // With Wi-Fi on, the result is the compacted MAC from getMacAddress; with it off, the
        // superclass's answer.
        return isWifiOn ? getMacAddress() : super.getCarrierName();
    }

    @Override
    public String getMacAddress() {
        String macAddress = this.devicePolicyManager2.getWifiMacAddress(this.adminComponent2);
        log.debug("MAC address is {}", macAddress);
        // Example: "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null address from the policy
        // manager yields "" rather than null.
        if (macAddress != null) {
            String compactAddress = macAddress.replace(":", "");
            if (compactAddress != null) {
                return compactAddress;
            }
        }
        return "";
    }

    /**
     * Has only a private constructor and no members.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
