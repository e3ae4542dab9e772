/*
 * Implements the Wi-Fi configuration restriction with the Knox WifiPolicy allow-user-profiles
 * flag: apply sets it false and remove sets it true.
 */
package wifi.restrictions;

import com.google.inject.Inject;
import com.samsung.android.knox.net.wifi.WifiPolicy;

public class WifiPolicyProfilesRestriction implements WifiConfigRestriction {

    private final WifiPolicy wifiPolicy;

    @Inject
    public WifiPolicyProfilesRestriction(WifiPolicy wifiPolicy) {
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean isRestrictionActive() {
        // Returns the allow flag directly, so true means user profiles are allowed.
        return wifiPolicy.getAllowUserProfiles(false);
    }

    @Override
    public void applyRestriction() {
        wifiPolicy.setAllowUserProfiles(false);
    }

    @Override
    public void removeRestriction() {
        wifiPolicy.setAllowUserProfiles(true);
    }
}
