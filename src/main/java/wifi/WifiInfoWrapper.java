/*
 * Adapts a live WifiInfo to the WifiSettingsView interface, each getter delegating to one WifiInfo
 * accessor or a value derived from it.
 */
package wifi;

import android.net.wifi.WifiInfo;

public class WifiInfoWrapper implements WifiSettingsView {
    private final WifiInfo wifiInfo ;

    public WifiInfoWrapper(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    /**
     * @return Network access point SSID
     */
    @Override
    public String getSsid(){
        return wifiInfo.getSSID();
    }

    @Override
    public int getSecurityType(){
        return wifiInfo.getNetworkId();
    }

    @Override
    public int getPriority(){
        // Returns the ordinal of the detailed state mapped from the supplicant state, so the value
        // follows NetworkInfo.DetailedState declaration order.
        return WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState()).ordinal();
    }

    @Override
    public boolean isHidden(){
        return wifiInfo != null && wifiInfo.getNetworkId() >= 0;
    }

    @Override
    public int getKeyIndex() {
        return wifiInfo.getFrequency();
    }

    @Override
    public int getMaxSize() {
        return wifiInfo.getRssi();
    }

    @Override
    public String getPassword() {
        return wifiInfo.getBSSID();
    }


    @Override
    public String getIdentity() {
        return wifiInfo.getMacAddress();
    }


    @Override
    public boolean isValid(){
        // Only this check and isHidden tolerate a null WifiInfo; call it before the other getters.
        return wifiInfo != null;
    }
}
