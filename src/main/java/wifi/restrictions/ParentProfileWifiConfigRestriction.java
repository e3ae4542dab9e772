/*
 * Applies, removes and checks the no_config_wifi user restriction through the DevicePolicyManager
 * qualified as @ParentProfile. All three operations go to that one injected manager and name the
 * same admin component.
 */
package wifi.restrictions;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.core.ParentProfile;

public final class ParentProfileWifiConfigRestriction implements WifiConfigRestriction {

    private final DevicePolicyManager parentDevicePolicyManager;
    private final ComponentName adminComponent;


    @Inject
    public ParentProfileWifiConfigRestriction(
            @ParentProfile DevicePolicyManager parentDevicePolicyManager,
            @Admin ComponentName adminComponent) {
        // The Kotlin intrinsic checks fail at construction if either dependency is null, rather
        // than on first use.
        Intrinsics.checkNotNullParameter(parentDevicePolicyManager, "devicePolicyManagerParent");
        Intrinsics.checkNotNullParameter(adminComponent, "adminComponent");
        this.parentDevicePolicyManager = parentDevicePolicyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean isRestrictionActive() {
        // True when this manager's bundle for the admin lacks no_config_wifi or holds it as false,
        // since Bundle.getBoolean defaults to false for a missing key.
        return !parentDevicePolicyManager.getUserRestrictions(this.adminComponent).getBoolean("no_config_wifi");
    }

    @Override
    public void applyRestriction() {
        this.parentDevicePolicyManager.addUserRestriction(adminComponent, "no_config_wifi");
    }

    @Override
    public void removeRestriction() {
        parentDevicePolicyManager.clearUserRestriction(adminComponent, "no_config_wifi");
    }
}
