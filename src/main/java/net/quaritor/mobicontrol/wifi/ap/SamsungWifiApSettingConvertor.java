package net.quaritor.mobicontrol.wifi.ap;

/**
 * Names of the hotspot security types as the Samsung Wi-Fi policy takes them.
 */
public interface SamsungWifiApSettingConvertor {
    String getDefaultWifiPolicySecurityType();

    String getWifiPolicySecurityType(WifiApSecurityType securityType);
}
