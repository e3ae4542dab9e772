/*
 * One row of the Wi-Fi network list, built either from a scan result or from a saved
 * configuration. Equality and hash use the name alone. compareTo puts connected entries first,
 * then stronger signals, then names in order. Only the signal can change after construction.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.util.Pair;

import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wifi.WifiController;
import wifi.WifiInfo2;
import wifi.WifiNetworkInfo;
import wifi.WifiSecurityType;

/**
 * Information about a single SSID.
 */
public class SsidInfo implements Comparable<SsidInfo> {

    /**
     * An ordered list of description substrings; fromScanResult checks every entry, so a later
     * match overrides an earlier one.
     */
    private static final List<Pair<String, WifiSecurityType>> SECURITY_MAP;

    static {

        SECURITY_MAP = new ArrayList<>();
        SECURITY_MAP.add(new Pair<>("WEP", WifiSecurityType.WEP));
        SECURITY_MAP.add(new Pair<>("WPA-PSK", WifiSecurityType.WPA));
        SECURITY_MAP.add(new Pair<>("WPA2-PSK", WifiSecurityType.WPA));
        SECURITY_MAP.add(new Pair<>("WPA-EAP", WifiSecurityType.EAP));
        SECURITY_MAP.add(new Pair<>("WPA2-EAP", WifiSecurityType.EAP));
    }

    private final String name;
    private final WifiSecurityType security;
    private final boolean connected;
    private final boolean saved;

    private int signal;


    SsidInfo(final String name, final int signal, final WifiSecurityType security, boolean connected, boolean saved) {
        this.name = name;
        this.signal = signal;
        this.security = security;
        this.connected = connected;
        this.saved = saved;
    }

    /**
     * Creates an SSID information from an AP scan result
     *
     * @return {@link SsidInfo}
     */
    public static SsidInfo fromScanResult(final WifiInfo2 scanResult) {

        WifiSecurityType security = WifiSecurityType.NONE;

        // Because the loop does not stop at a match, "[WPA-PSK-CCMP][WPA2-EAP-CCMP]" ends as EAP,
        // since WPA2-EAP comes last; a description that matches nothing keeps NONE.
        for (Pair<String, WifiSecurityType> stringWifiSecurityTypePair2 : SECURITY_MAP) {
            if (scanResult.getDescription().contains(stringWifiSecurityTypePair2.first)) {
                security = stringWifiSecurityTypePair2.second;
                continue;
            }
        }

        // The scan result's value becomes the signal, and scan entries are neither connected nor
        // saved.
        return new SsidInfo(scanResult.getName(), scanResult.getValue(),
                            security, false, false);
    }

    /**
     * Saved entries get saved true and use the controller's allowed check as their connected flag;
     * a disallowed entry gets signal 0, and a null SSID becomes an empty name.
     */
    public static SsidInfo fromWifiConfiguration(final WifiNetworkInfo wifiConfiguration,
                                                 final int signal, final WifiController controller) {

        final boolean allowed = controller.isAllowed(wifiConfiguration);
        return new SsidInfo(
                StringUtils.nullToEmpty(wifiConfiguration.getSsid()),
                !allowed ? 0 : signal,
                wifiConfiguration.getSecurityType(), allowed,
                true);
    }    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        SsidInfo ssidInfo = (SsidInfo) o;

        // Only the name counts, so two entries with the same name but a different signal or
        // security are equal, which matches hashCode.
        return name == null ? ssidInfo.name == null : name.equals(ssidInfo.name);

    }

    public String getName() {
        return name;
    }





    public WifiSecurityType getSecurity() {
        return security;
    }

    public int getSignal() {
        return signal;
    }

    /**
     * Changing the signal changes the sort order, so a sorted list that holds this entry must be
     * sorted again.
     */
    void setSignal(int signal) {
        this.signal = signal;
    }    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }






    public boolean isConnected() {
        return connected;
    }

    public boolean isSaved() {
        return saved;
    }







    /**
     * Order: the other entry's connected flag is checked first, then this one's. Entries with
     * the same connected flag sort by signal, strongest first, then by name.
     */
    @Override
    public int compareTo(SsidInfo other) {

        // Connected SSID on the top, following by signal strengths and SSID name

        if (other.isConnected() && !this.connected) {
            return 1;
        } else if (this.connected && !other.isConnected()) {
            return -1;
        } else {
            if (this.signal == other.getSignal()) {
                return this.name.compareTo(other.getName());
            } else {
                // Stronger signals sort first: this at 60 and other at 80 returns 20, which places
                // this after other.
                return other.getSignal() - this.signal;
            }
        }
    }



}
