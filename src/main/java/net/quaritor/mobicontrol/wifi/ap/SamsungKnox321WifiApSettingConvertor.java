/*
 * Maps hotspot security types to Knox WifiPolicy strings: WPA_PSK and WPA2_PSK both become
 * "WPA2_PSK", and every other type, NO_SECURITY included, becomes "Open". The default used for an
 * empty SSID is "WPA2_PSK" as well.
 */
package net.quaritor.mobicontrol.wifi.ap;

public class SamsungKnox321WifiApSettingConvertor implements SamsungWifiApSettingConvertor {
    @Override
    public String getDefaultWifiPolicySecurityType() {
        return "WPA2_PSK";
    }

    @Override
    public String getWifiPolicySecurityType(WifiApSecurityType securityType) {
        switch (securityType) {
            case WPA_PSK:
            case WPA2_PSK:
                return "WPA2_PSK";
            default:
                return "Open";
        }
    }
}
