/*
 * Applies to Google managed profiles, including COPE and organization-owned ones, from Android Q.
 * It overrides the grantor hook of AfwManagedProfilePermissionModule to bind a singleton
 * ProtectedPermissionGranter as the grant service.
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

@RecipeGroup(value = {
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("permission-control")
public class ProfileOwnerPermissionModule extends AfwManagedProfilePermissionModule {

    @Override
    void bindGrantor() {
        bind(PermissionGrantService.class).to(ProtectedPermissionGranter.class).in(Singleton.class);
    }
}
