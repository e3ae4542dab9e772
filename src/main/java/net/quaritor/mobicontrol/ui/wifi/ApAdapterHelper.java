/*
 * Holds the static logic behind the access point list. It maps scan results and saved profiles to
 * SsidInfo, tests whether an entry is the live connection, and merges entries by name into a
 * sorted list. It also supplies the icon tables indexed by signal level. ApAdapter calls these in
 * order: the two converters, then sortAndFilterNetworks, then isSsidConnected for each entry while
 * it looks for the current network.
 */
package net.quaritor.mobicontrol.ui.wifi;

import app.util2.StringUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.core.R;

import kotlin.text.Regex;

import kotlin.collections.CollectionsKt;

import app.netinfo.ConnectivityState;

import wifi.WifiInfo2;
import wifi.WifiSettingsView;
import wifi.WifiController;
import wifi.WifiSecurityType;
import wifi.WifiNetworkInfo;
import wifi.WifiSsidUtils;

public final class ApAdapterHelper {

    /**
     * Indexed by the level ApAdapter computes, so both arrays must keep the same length as its
     * NUM_LEVELS (four).
     */
    public static final int[] OPEN_SIGNAL_ICON = {
            R.drawable.ic_wifi_signal_1,
            R.drawable.ic_wifi_signal_2,
            R.drawable.ic_wifi_signal_3,
            R.drawable.ic_wifi_signal_4
    };

    public static final int[] SECURED_SIGNAL_ICON = {
            R.drawable.ic_wifi_lock_signal_1,
            R.drawable.ic_wifi_lock_signal_2,
            R.drawable.ic_wifi_lock_signal_3,
            R.drawable.ic_wifi_lock_signal_4
    };

    /**
     * Lets the static isSsidConnected reach the private instance method hasSameSsid.
     */
    public static final ApAdapterHelper INSTANCE = new ApAdapterHelper();

    private ApAdapterHelper() {
    }

    /**
     * Only NONE, WEP, WPA and EAP count as supported; every other security type returns false.
     */
    public static final boolean isModeSupported(WifiSecurityType mode) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        return mode == WifiSecurityType.WEP || mode == WifiSecurityType.WPA || mode == WifiSecurityType.NONE || mode == WifiSecurityType.EAP;
    }

    /**
     * A null list gives an empty list; otherwise there is one SsidInfo per scan result, in the
     * input order.
     */
    public static final Collection<SsidInfo> convertScanResults(List<? extends WifiInfo2> networks) {
        Iterable ssidList = networks == null ? null : (Iterable) networks;
        if (ssidList != null) {
            Collection<SsidInfo> collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ssidList, 10));
            for (WifiInfo2 wifiInfo2 : (Iterable<WifiInfo2>) ssidList) {
                collection.add(SsidInfo.fromScanResult(wifiInfo2));
            }
            return collection;
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Same shape as convertScanResults; level and wifiController are handed unchanged to each
     * SsidInfo.fromWifiConfiguration call.
     */
    public static final Collection<SsidInfo> convertConfiguredNetworks(List<? extends WifiNetworkInfo> networks, int level, WifiController wifiController) {
        if (networks != null) {
            Collection<SsidInfo> collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(networks, 10));
            Iterator<? extends WifiNetworkInfo> it = networks.iterator();

            while (it.hasNext()) {
                collection.add(SsidInfo.fromWifiConfiguration((WifiNetworkInfo) it.next(), level, wifiController));
            }

            return collection;
        } else {
            return CollectionsKt.emptyList();
        }
    }

    /**
     * A normalized SSID of "\"Home\"" becomes Home and matches an entry named Home; a null
     * normalized SSID never matches.
     */
    private final boolean hasSameSsid(SsidInfo ssidInfo, WifiSettingsView settingsView) {
        String rawSsid = settingsView.getSsid();
        String ssid = WifiSsidUtils.normalizeSsid(rawSsid);
        // The SSID may be wrapped in double quotes; compare without them
        return ssid != null && Intrinsics.areEqual(ssidInfo.getName(), (new Regex("^\"(.*)\"$")).replace(ssid, "$1"));
    }

    /**
     * True only when connection info exists, its SSID matches by name, and the connectivity state
     * reports the network as available.
     */
    public static final boolean isSsidConnected(SsidInfo ssidInfo, WifiController wifiManager, ConnectivityState networkInfo) {
        Intrinsics.checkNotNullParameter(ssidInfo, "ssidInfo");
        Intrinsics.checkNotNullParameter(wifiManager, "wifiManager");
        Intrinsics.checkNotNullParameter(networkInfo, "networkInfo");
        WifiSettingsView wifiInfo = wifiManager.getConnectionInfo2();
        return wifiInfo != null && ApAdapterHelper.INSTANCE.hasSameSsid(ssidInfo, wifiInfo) && networkInfo.isNetworkAvailable();
    }

    /**
     * Blank names are dropped, and a saved entry that is not connected is never stored. For "Cafe"
     * at -70 then -50, the -50 entry wins; a connected entry replaces either one. A later stronger
     * entry that is not connected still replaces a stored connected one.
     */
    public static final List<SsidInfo> sortAndFilterNetworks(List<? extends SsidInfo> networkList) {
        Intrinsics.checkNotNullParameter(networkList, "networkList");
        Map ssidInfoMap = new HashMap();

        // Keep one entry per name: the stronger signal or the connected one; saved networks only when connected
        for (SsidInfo ssidInfo : networkList) {
            String name = ssidInfo.getName();
            SsidInfo existingSsidInfo = (SsidInfo) ssidInfoMap.get(name);
            boolean isHigherSignal = existingSsidInfo == null || existingSsidInfo.getSignal() < ssidInfo.getSignal();
            if (!StringUtils.isBlank(name) && (isHigherSignal || ssidInfo.isConnected()) && (!ssidInfo.isSaved() || ssidInfo.isConnected())) {
                ssidInfoMap.put(name, ssidInfo);
            }
        }

        // Sorted by SsidInfo's natural ordering into a new mutable list, which ApAdapter then
        // removes from.
        List sortedNetworks = new ArrayList(ssidInfoMap.values());
        Collections.sort(sortedNetworks);
        return sortedNetworks;
    }
}
