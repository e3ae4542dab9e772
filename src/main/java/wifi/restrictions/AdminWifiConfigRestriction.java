/*
 * Reports whether Wi-Fi configuration is restricted by reading the user-restriction bundle that
 * DevicePolicyManager holds for the admin component. Apply and remove come unchanged from
 * UserManagerWifiConfigRestriction. The constructor hands all three dependencies to the parent and
 * keeps its own references to the policy manager and admin component for the overridden check and
 * the getters.
 */
package wifi.restrictions;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import net.quaritor.mobicontrol.admin.Admin;

public class AdminWifiConfigRestriction extends UserManagerWifiConfigRestriction {

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;


    @Inject
    public AdminWifiConfigRestriction(
            DevicePolicyManager devicePolicyManager,
            @Admin ComponentName adminComponent,
            UserManager userManager) {
        super(adminComponent, userManager, devicePolicyManager);
        Intrinsics.checkNotNullParameter(devicePolicyManager, "devicePolicyManager");
        Intrinsics.checkNotNullParameter(adminComponent, "adminComponent");
        Intrinsics.checkNotNullParameter(userManager, "userManager");
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean isRestrictionActive() {
        // True when the bundle lacks no_config_wifi or holds it as false, because
        // Bundle.getBoolean returns false for a missing key.
        return !devicePolicyManager.getUserRestrictions(this.adminComponent).getBoolean("no_config_wifi");
    }


    public final ComponentName getAdminComponent() {
        return this.adminComponent;
    }

    public final DevicePolicyManager getDevicePolicyManager() {
        return this.devicePolicyManager;
    }
}
