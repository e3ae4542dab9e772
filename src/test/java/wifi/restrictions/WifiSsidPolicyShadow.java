package wifi.restrictions;

import android.app.admin.DevicePolicyManager;
import android.app.admin.WifiSsidPolicy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Robolectric's policy manager keeps no Wi-Fi SSID policy: this one keeps the policy the device
 * owner sets (null removes it), as Android does.
 */
@Implements(DevicePolicyManager.class)
public class WifiSsidPolicyShadow extends ShadowDevicePolicyManager {
    private WifiSsidPolicy policy;

    @Implementation
    protected void setWifiSsidPolicy(WifiSsidPolicy policy) {
        this.policy = policy;
    }

    @Implementation
    protected WifiSsidPolicy getWifiSsidPolicy() {
        return policy;
    }
}
