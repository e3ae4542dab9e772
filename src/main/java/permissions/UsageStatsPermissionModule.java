/*
 * Binds the usage_stats PermissionHandler to UsageStatsPermission for five managed-profile and
 * managed-device recipe groups, from API 23. UsageStatsAccessModule and UsageStatsZebraModule
 * share this module id and bind the same key to other classes.
 */
package permissions;

import android.os.Build;

import com.google.inject.name.Names;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.permissions.PermissionHandler;
import app.permissions.UsageStatsPermission;

@ModuleId("usage-stats-permission-manager")
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_PROFILE,
    DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.M)
public class UsageStatsPermissionModule extends BaseBindingsModule {
  @Override
  protected void configure() {
    // Unlike UsageStatsAccessModule, this module makes no SilentPermissionHelper binding.
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("usage_stats"))
        .to(UsageStatsPermission.class);
  }
}
