/*
 * Binds draw_over to AppOpsDrawOverPermission and write_settings to WriteSettingsPermission, then
 * links AppOpsPermissionHelper to AppOpsPermissionSetter. Any class that injects the helper
 * interface therefore receives the setter. Both permission helpers are private, so a subclass
 * cannot swap them the way it can with PermissionModule.
 */
package permissions;

import android.os.Build;

import com.google.inject.name.Names;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;

import app.permissions.AppOpsDrawOverPermission;
import app.permissions.AppOpsPermissionHelper;
import app.permissions.AppOpsPermissionSetter;
import app.permissions.PermissionHandler;
import app.permissions.WriteSettingsPermission;

@ModuleMarker
@ModuleId("permission-manager")
@VersionRange(min = Build.VERSION_CODES.M)
public class LegacyPermissionModule extends BaseBindingsModule {
  private void bindDrawOverPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("draw_over"))
        .to(AppOpsDrawOverPermission.class);
  }

  private void bindWriteSettingsPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("write_settings"))
        .to(WriteSettingsPermission.class);
  }

  @Override
  protected void configure() {
    bindDrawOverPermission();
    bindWriteSettingsPermission();
    // This is an unscoped linked binding: whether instances are reused depends only on any scope
    // that AppOpsPermissionSetter declares itself.
    bind(AppOpsPermissionHelper.class).to(AppOpsPermissionSetter.class);
  }
}
