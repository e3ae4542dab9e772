/*
 * Narrows DrawOverPermissionBaseModule to the managed-device recipe group, from API 35, and swaps
 * draw_over to DrawOverPermissionChecker. Through the configure in PermissionModule,
 * write_settings still resolves to WriteSettingsPermission2.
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
@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@DetectorGroup(Vendor2.GOOGLE)
@VersionRange(min = Build.VERSION_CODES.VANILLA_ICE_CREAM)
public final class ManagedDeviceDrawOverModule extends DrawOverPermissionBaseModule {
  /**
   * Widening the hook to protected is allowed, and the method still overrides the package-private
   * parent method.
   */
  @Override
  protected void bindDrawOverPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("draw_over"))
        .to(DrawOverPermissionChecker.class);
  }
}
