/*
 * Implements the Wi-Fi changes restriction with the Knox WifiPolicy allow-user-policy-changes
 * flag: apply sets it false and remove sets it true.
 */
package wifi.restrictions;

import com.google.inject.Inject;
import com.samsung.android.knox.net.wifi.WifiPolicy;

public class WifiPolicyChangesRestriction implements WifiChangesRestriction {

    private final WifiPolicy wifiPolicy;

    @Inject
    public WifiPolicyChangesRestriction(WifiPolicy wifiPolicy) {
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean isRestrictionActive() {
        // Returns the allow flag as is, so true means user changes are allowed.
        return wifiPolicy.getAllowUserPolicyChanges();
    }

    @Override
    public void applyRestriction() {
        wifiPolicy.setAllowUserPolicyChanges(false);
    }

    @Override
    public void removeRestriction() {
        wifiPolicy.setAllowUserPolicyChanges(true);
    }
}
