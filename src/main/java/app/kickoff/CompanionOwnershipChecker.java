/*
 * Answers the two questions ActivityNavigator asks before picking an enrollment screen: whether
 * the companion flag is stored, and whether any currently active device admin package is a profile
 * owner or a device owner.
 */
package app.kickoff;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import app.companion.CompanionStore;

import java.util.List;

import javax.inject.Inject;
import kotlin.jvm.internal.Intrinsics;

public final class CompanionOwnershipChecker  {
    private final DevicePolicyManager devicePolicyManager;
    private final CompanionStore companionPreferences;

    @Inject
    public CompanionOwnershipChecker(  DevicePolicyManager devicePolicyManager,  CompanionStore companionPreferences) {
        // Both dependencies are checked at construction, which throws on null.
        Intrinsics.checkNotNullParameter(devicePolicyManager, "devicePolicyManager");
        Intrinsics.checkNotNullParameter(companionPreferences, "companionPreferences");
        this.devicePolicyManager = devicePolicyManager;
        this.companionPreferences = companionPreferences;
    }

    public final boolean isCompanionEnabled() {
        return companionPreferences.isCompanion();
    }

    public final boolean isProfileOrDeviceOwner() {
        boolean isProfileOrDeviceOwner = false;
        // DevicePolicyManager.getActiveAdmins returns null when no admin is active, and that case
        // yields false. The loop stops at the first package that owns the profile or device.
        List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();
        if (activeAdmins != null) {
            for (ComponentName activeAdmin : activeAdmins) {
                String packageName = activeAdmin.getPackageName();
                Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
                if (devicePolicyManager.isProfileOwnerApp(packageName) || devicePolicyManager.isDeviceOwnerApp(packageName)) {
                    isProfileOrDeviceOwner = true;
                    break;
                }
            }
        }

        return isProfileOrDeviceOwner;
    }
}
