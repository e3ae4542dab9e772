/*
 * Builds a WifiSsidPolicy by passing a raw policy type number and an SSID set straight to its
 * constructor.
 */
package wifi;

import android.app.admin.WifiSsidPolicy;

import java.util.Set;

public final class WifiSsidPolicyFactory {
    public static WifiSsidPolicy createPolicy(int policyType, Set ssids) {
        return new WifiSsidPolicy(policyType, ssids);
    }
}
