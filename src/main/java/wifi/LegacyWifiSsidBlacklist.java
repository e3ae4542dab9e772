/*
 * Uses the same SSID-list mechanism as DevicePolicyWifiSsidBlacklist, but with policy type 0, and
 * it can also report its state. isBlacklistEnabled reads the device's current WifiSsidPolicy and
 * is true only when one is set with type 0, the type addSsids writes. clear removes the policy and
 * returns true, while addSsids returns nothing.
 */
package wifi;

import android.app.admin.DevicePolicyManager;
import android.app.admin.WifiSsidPolicy;
import android.net.wifi.WifiSsid;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class LegacyWifiSsidBlacklist implements SsidBlacklistManager {
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public LegacyWifiSsidBlacklist(DevicePolicyManager devicePolicyManager) {
        Intrinsics.checkNotNullParameter(devicePolicyManager, "devicePolicyManager");
        this.devicePolicyManager = devicePolicyManager;
    }

    private final void applyPolicy(Set<WifiSsid> ssids) {
        // Null clears the policy; a non-null set, even an empty one, installs a type-0 policy.
        WifiSsidPolicy policy = ssids != null ? WifiSsidPolicyFactory.createPolicy(0, ssids) : null;
        devicePolicyManager.setWifiSsidPolicy(policy);
    }

    @Override
    public void addSsids(List<String> ssidList) {
        Intrinsics.checkNotNullParameter(ssidList, "ssidList");
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(ssidList, 10));
        Iterator<String> iterator = ssidList.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            byte[] bytes = next.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            collection.add(WifiSsid.fromBytes(bytes));
        }
        // Replaces any earlier list rather than adding to it, and duplicate names collapse into
        // one WifiSsid in the set.
        applyPolicy(CollectionsKt.toSet(collection));
    }

    @Override
    public boolean isBlacklistEnabled() {
        WifiSsidPolicy wifiSsidPolicy = this.devicePolicyManager.getWifiSsidPolicy();
        // After clear the policy is null, so this returns false; a type-1 policy set elsewhere
        // also gives false.
        if (wifiSsidPolicy != null && wifiSsidPolicy.getPolicyType() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean clear() {
        applyPolicy(null);
        return true;
    }
}
