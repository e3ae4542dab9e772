/*
 * Base for the draw_over and write_settings bindings: configure calls two package-private hooks,
 * which by default bind DrawOverPermission and WriteSettingsPermission2. A subclass overrides one
 * or both hooks to change a target without rewriting configure. For example, ZebraDrawOverModule
 * overrides only draw_over and keeps the write_settings default.
 */
package permissions;

import android.os.Build;

import com.google.inject.name.Names;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.VersionRange;

import app.permissions.DrawOverPermission;
import app.permissions.PermissionHandler;
import app.permissions.WriteSettingsPermission2;

/**
 * Module to create permissions.
 */
@ModuleId("permission-manager")
@VersionRange(min = Build.VERSION_CODES.M)
public class PermissionModule extends BaseBindingsModule {
  void bindDrawOverPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("draw_over"))
        .to(DrawOverPermission.class);
  }

  void bindWriteSettingsPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("write_settings"))
        .to(WriteSettingsPermission2.class);
  }

  @Override
  protected void configure() {
    bindDrawOverPermission();
    bindWriteSettingsPermission();
  }
}
