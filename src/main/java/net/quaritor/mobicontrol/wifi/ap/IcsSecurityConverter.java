package net.quaritor.mobicontrol.wifi.ap;

import android.net.wifi.WifiConfiguration;

/**
 * Key management since Android 4.0: WPA2-PSK has its own bit (4), WPA-PSK is 1, an open hotspot 0.
 */
public class IcsSecurityConverter implements WifiApSecurityConverter {
    static final int KEY_MGMT_WPA2_PSK = 4;

    @Override
    public int convertApSecurityToNative(final WifiApSecurityType securityType) {
        switch (securityType) {
            case WPA_PSK:
                return WifiConfiguration.KeyMgmt.WPA_PSK;
            case WPA2_PSK:
                return KEY_MGMT_WPA2_PSK;
            default:
                return WifiConfiguration.KeyMgmt.NONE;
        }
    }
}
