/*
 * Overrides the draw_over hook of DrawOverPermissionBaseModule with SilentDrawOverPermission, for
 * two managed-device recipe groups from API 30, and is also tagged with two binding groups. The
 * inherited configure keeps write_settings on WriteSettingsPermission2, so only draw_over differs
 * from the base.
 */
package permissions;

import android.os.Build;

import com.google.inject.name.Names;

import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BindingGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.permissions.PermissionHandler;
import app.permissions.SilentDrawOverPermission;

@ModuleId("permission-manager")
@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@BindingGroup({DeviceModel.T81, DeviceModel.T81N_UP})
@DetectorGroup(Vendor2.GOOGLE)
@VersionRange(min = Build.VERSION_CODES.R)
public class ManagedDeviceDrawOverV30Module extends DrawOverPermissionBaseModule {
  @Override
  void bindDrawOverPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("draw_over"))
        .to(SilentDrawOverPermission.class);
  }
}
