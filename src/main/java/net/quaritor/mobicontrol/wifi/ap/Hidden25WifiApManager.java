package net.quaritor.mobicontrol.wifi.ap;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.inject.Inject;

import app.netinfo.WifiApManagerBase;

/**
 * Toggles the hotspot with WifiManager.setWifiApEnabled; its module limits it to API level 25 and
 * below.
 */
public final class Hidden25WifiApManager extends WifiApManagerBase {

    @Inject
    public Hidden25WifiApManager(WifiManager wifiManager) {

        super(wifiManager);
    }

    @Override
    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        // Hidden on API 25 and below and gone from the later SDK this builds against: called by name.
        try {
            return (Boolean) WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(getWifiManager(), config, enabled);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
