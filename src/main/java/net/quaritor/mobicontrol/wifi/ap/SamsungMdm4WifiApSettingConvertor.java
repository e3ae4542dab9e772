/*
 * Maps hotspot security types to Knox WifiPolicy strings: WPA_PSK and WPA2_PSK both become
 * "WPA_PSK", and every other type becomes "Open". The default used for an empty SSID is "WPA_PSK".
 */
package net.quaritor.mobicontrol.wifi.ap;

public class SamsungMdm4WifiApSettingConvertor implements SamsungWifiApSettingConvertor {
    @Override
    public String getDefaultWifiPolicySecurityType() {
        return "WPA_PSK";
    }

    @Override
    public String getWifiPolicySecurityType(WifiApSecurityType securityType) {
        switch (securityType) {
            case WPA_PSK:
            case WPA2_PSK:
                return "WPA_PSK";
            default:
                return "Open";
        }
    }
}
