/*
 * Controls DISALLOW_CONFIG_WIFI by reading it from UserManager for the calling user and writing it
 * through DevicePolicyManager on behalf of the admin component. AdminWifiConfigRestriction extends
 * this class and replaces only the read.
 */
package wifi.restrictions;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

public class UserManagerWifiConfigRestriction implements WifiConfigRestriction {

    private final ComponentName adminComponent;
    private final UserManager userManager;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public UserManagerWifiConfigRestriction(
            @Admin ComponentName adminComponent,
            UserManager userManager,
            DevicePolicyManager devicePolicyManager) {
        this.adminComponent = adminComponent;
        this.userManager = userManager;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public boolean isRestrictionActive() {
        // True when the calling user does not carry DISALLOW_CONFIG_WIFI.
        return !userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI);
    }

    @Override
    public void applyRestriction() {
        // The admin component must be an owner allowed to set user restrictions; otherwise
        // DevicePolicyManager throws SecurityException.
        devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_CONFIG_WIFI);
    }

    @Override
    public void removeRestriction() {
        devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_CONFIG_WIFI);
    }
}
