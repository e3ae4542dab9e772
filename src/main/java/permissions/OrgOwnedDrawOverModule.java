/*
 * Makes the same override as ManagedDeviceDrawOverModule, pointing draw_over at
 * DrawOverPermissionChecker, but for the organization-owned managed-profile recipe group from API
 * 30. Through the inherited configure, write_settings stays on WriteSettingsPermission2.
 */
package permissions;

import android.os.Build;

import com.google.inject.name.Names;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.permissions.DrawOverPermissionChecker;
import app.permissions.PermissionHandler;

@ModuleId("permission-manager")
@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@DetectorGroup(Vendor2.GOOGLE)
@VersionRange(min = Build.VERSION_CODES.R)
public final class OrgOwnedDrawOverModule extends DrawOverPermissionBaseModule {
  @Override
  protected void bindDrawOverPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("draw_over"))
        .to(DrawOverPermissionChecker.class);
  }
}
