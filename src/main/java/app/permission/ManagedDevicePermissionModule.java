/*
 * Applies to Google fully managed and COPE managed devices from Android Q. It overrides the
 * grantor hook of AfwManagedDevicePermissionModule, so the grant service becomes a singleton
 * ProtectedPermissionGranter, which refuses permissions whose protection is not dangerous.
 */
package app.permission;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(value = {DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("permission-control")
public class ManagedDevicePermissionModule extends AfwManagedDevicePermissionModule {

    @Override
    void bindGrantor() {
        bind(PermissionGrantService.class).to(ProtectedPermissionGranter.class).in(Singleton.class);
    }
}
