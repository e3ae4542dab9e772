/*
 * Converts a script array of SSID names into a list of strings and passes it to the injected
 * SsidBlacklist, and clears that blacklist on request; both operations return the boolean result
 * of the underlying call.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;

import kotlin.collections.CollectionsKt;

import wifi.SsidBlacklist;

public final class SsidBlacklistHelper {
    private final SsidBlacklist ssidBlacklistManager;

    @Inject
    public SsidBlacklistHelper(SsidBlacklist ssidBlacklistManager) {
        Intrinsics.checkNotNullParameter(ssidBlacklistManager, "ssidBlacklistManager");
        this.ssidBlacklistManager = ssidBlacklistManager;
    }

    private List<String> getSsidList(final NativeArrayHostObject<String> wifiSsids) {
        // collectionSizeOrDefault sizes the list from the array when it is a collection and
        // otherwise falls back to a capacity of 10; each element is turned into text with
        // String.valueOf.
        final List<String> ssidList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(wifiSsids, 10));
        for (Object value : wifiSsids) {
            ssidList.add(String.valueOf(value));
        }

        return CollectionsKt.toList(ssidList);
    }


    /**
     * Clears the current blacklist.
     *
     * @return whether the clearing was performed properly.
     */
    public boolean clearBlacklist() {
        return ssidBlacklistManager.clear();
    }

    /**
     * Adds SSID names to the list of blacklisted profiles.
     *
     * @param wifiSsids array of SSID names
     * @return boolean result
     */
    public boolean setBlacklist(NativeArrayHostObject<String> wifiSsids) {
        Intrinsics.checkNotNullParameter(wifiSsids, "wifiSsids");
        // An empty array returns false without calling addSsids, so the existing blacklist is not
        // touched.
        if (wifiSsids.isEmpty()) {
            return false;
        }

        final List<String> ssidList = getSsidList(wifiSsids);
        return ssidBlacklistManager.addSsids(ssidList);
    }
}
