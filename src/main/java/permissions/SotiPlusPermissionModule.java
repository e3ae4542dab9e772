/*
 * Overrides both PermissionModule hooks, so the inherited configure binds draw_over to
 * SettingsSystemAlertWindowPermission and write_settings to SilentWriteSettingsPermission. The
 * SystemAlertWindowPermission target from DrawOverPermissionBaseModule is never reached here,
 * because this class's draw_over override replaces it. The module is tagged for nine recipe
 * groups, priority 10 and API 23 and up.
 */
package permissions;

import android.os.Build;

import com.google.inject.name.Names;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.permissions.PermissionHandler;
import app.permissions.SettingsSystemAlertWindowPermission;
import app.permissions.SilentWriteSettingsPermission;

@ManagedModes
@ModulePriority(10)
@ModuleId("permission-manager")
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup({DeviceModel2.SOTI_ANDROID_PLUS_MDM_110, DeviceModel2.SOTI_ANDROID_PLUS_MDM_111,
    DeviceModel2.SOTI_ANDROID_PLUS_MDM_112, DeviceModel2.SOTI_ANDROID_PLUS_MDM_113,
    DeviceModel2.SOTI_ANDROID_PLUS_MDM_115, DeviceModel2.SOTI_ANDROID_PLUS_MDM_116,
    DeviceModel2.SOTI_ANDROID_PLUS_MDM_119, DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
    DeviceModel2.SOTI_ANDROID_PLUS_MDM_127})
@VersionRange(min = Build.VERSION_CODES.M)
public class SotiPlusPermissionModule extends DrawOverPermissionBaseModule {
  @Override
  void bindDrawOverPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("draw_over"))
        .to(SettingsSystemAlertWindowPermission.class);
  }

  // Replaces the write_settings hook, which DrawOverPermissionBaseModule leaves at its
  // PermissionModule default, WriteSettingsPermission2.
  @Override
  void bindWriteSettingsPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("write_settings"))
        .to(SilentWriteSettingsPermission.class);
  }
}
