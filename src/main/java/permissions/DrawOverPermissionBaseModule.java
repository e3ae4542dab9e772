/*
 * Specialises PermissionModule by replacing only the draw_over hook, which now targets
 * SystemAlertWindowPermission. The inherited configure still calls the write_settings hook, so
 * that key stays on WriteSettingsPermission2. The annotations tie this module to five
 * managed-profile and managed-device recipe groups and to API 23 and up.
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

import app.permissions.PermissionHandler;
import app.permissions.SystemAlertWindowPermission;

@ModuleId("permission-manager")
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_PROFILE,
    DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.M)
public class DrawOverPermissionBaseModule extends PermissionModule {
  @Override
  void bindDrawOverPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("draw_over"))
        .to(SystemAlertWindowPermission.class);
  }
}
