/*
 * Binds the usage_stats PermissionHandler to ZebraUsageStatsPermission for a single recipe group,
 * from API 27. It shares its module id with UsageStatsPermissionModule and UsageStatsAccessModule,
 * which bind that key to other classes.
 */
package permissions;

import android.os.Build;

import com.google.inject.name.Names;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.permissions.PermissionHandler;
import app.permissions.ZebraUsageStatsPermission;

@ManagedModes
@ModuleId("usage-stats-permission-manager")
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.O_MR1)
public final class UsageStatsZebraModule extends BaseBindingsModule {
  @Override
  protected void configure() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("usage_stats"))
        .to(ZebraUsageStatsPermission.class);
  }
}
