package net.quaritor.mobicontrol.wifi.ap;

import app.feature.PayloadManager;

/**
 * <p>A processor of the WifiAp configuration.</p>
 */
public interface WifiApProcessor extends PayloadManager {

    /**
     * Get the status of Wifi AP on the device
     */
    boolean isWifiApEnabled();
    /**
     *
     * @param status status to set (e.g. enable/disable Wifi AP).
     * @return true if succeeded, false otherwise.
     */
    boolean setWifiApStatus(final boolean status);
}
