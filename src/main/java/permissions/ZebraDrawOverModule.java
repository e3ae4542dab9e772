/*
 * Subclass of PermissionModule that swaps only the draw_over hook to ZebraDrawOverPermission,
 * leaving write_settings on WriteSettingsPermission2, for one recipe group from API 27.
 * WriteSettingsModule33 builds on it to replace write_settings as well.
 */
package permissions;

import android.os.Build;

import com.google.inject.name.Names;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.permissions.PermissionHandler;
import app.permissions.ZebraDrawOverPermission;

@ManagedModes
@ModuleId("permission-manager")
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.O_MR1)
public class ZebraDrawOverModule extends PermissionModule {
  @Override
  protected void bindDrawOverPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("draw_over"))
        .to(ZebraDrawOverPermission.class);
  }
}
