/*
 * Extends ZebraDrawOverModule and overrides the write_settings hook. The configure inherited from
 * PermissionModule therefore binds draw_over to ZebraDrawOverPermission and write_settings to
 * ZebraWriteSettingsPermission, for the same recipe group from API 33 instead of API 27.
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
import app.permissions.ZebraWriteSettingsPermission;

@ManagedModes
@ModuleId("permission-manager")
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.TIRAMISU)
public final class WriteSettingsModule33 extends ZebraDrawOverModule {
  @Override
  protected void bindWriteSettingsPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("write_settings"))
        .to(ZebraWriteSettingsPermission.class);
  }
}
