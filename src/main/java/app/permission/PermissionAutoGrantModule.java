/*
 * For the listed managed-device and managed-profile recipes from Marshmallow up, binds
 * PackageInstallReceiver as a singleton so every injection point shares one receiver instance.
 */
package app.permission;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("permission-auto-grant")
public class PermissionAutoGrantModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        bind(PackageInstallReceiver.class).in(Singleton.class);
    }
}
