/*
 * Turns a list of SSID strings into a device-wide Wi-Fi SSID policy of type 1, set through
 * DevicePolicyManager. addSsids encodes each name as UTF-8 bytes into a WifiSsid and de-duplicates
 * the results. It then hands the set to applyPolicy, which wraps it with WifiSsidPolicyFactory;
 * clear passes null, so no policy object is built.
 */
package wifi;

import android.app.admin.DevicePolicyManager;
import android.app.admin.WifiSsidPolicy;
import android.net.wifi.WifiSsid;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class DevicePolicyWifiSsidBlacklist implements SsidBlacklist {
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public DevicePolicyWifiSsidBlacklist(DevicePolicyManager devicePolicyManager) {
        Intrinsics.checkNotNullParameter(devicePolicyManager, "devicePolicyManager");
        this.devicePolicyManager = devicePolicyManager;
    }

    private final void applyPolicy(Set<WifiSsid> ssids) {
        // A null set means clear: setWifiSsidPolicy receives null rather than a policy holding an
        // empty set.
        WifiSsidPolicy policy = ssids != null ? WifiSsidPolicyFactory.createPolicy(1, ssids) : null;
        devicePolicyManager.setWifiSsidPolicy(policy);
    }

    @Override
    public boolean addSsids(List<String> ssids) {
        Intrinsics.checkNotNullParameter(ssids, "ssids");
        Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(ssids, 10));
        for (String item : ssids) {
            byte[] bytes = item.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            destination.add(WifiSsid.fromBytes(bytes));
        }
        // Each call replaces the whole policy with this list, so ["Lab", "Lab"] becomes a
        // one-element set, and an empty list still installs a policy with no SSIDs.
        applyPolicy(CollectionsKt.toSet((Iterable) destination));
        return true;
    }

    @Override
    public boolean clear() {
        applyPolicy(null);
        return true;
    }
}
