package net.quaritor.mobicontrol.wifi.ap;

/**
 * Turns the hotspot security into the key-management bit of the platform's WifiConfiguration.
 */
public interface WifiApSecurityConverter {
    int convertApSecurityToNative(WifiApSecurityType securityType);
}
