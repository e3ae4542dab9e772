/*
 * Reuses the configure method of UsageStatsAccessModule but overrides its hook, so usage_stats
 * resolves to SilentNotificationAccessPermission while SilentPermissionHelper is still bound as a
 * singleton. It repeats the parent's nine recipe groups and its priority, but raises the version
 * annotation from API 21 to API 23.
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
import app.permissions.SilentNotificationAccessPermission;

@ModuleId("usage-stats-permission-manager")
@ManagedModes
@DetectorGroup(Vendor2.GOOGLE)
@ModulePriority(10)
@RecipeGroup({DeviceModel2.SOTI_ANDROID_PLUS_MDM_110, DeviceModel2.SOTI_ANDROID_PLUS_MDM_111,
    DeviceModel2.SOTI_ANDROID_PLUS_MDM_112, DeviceModel2.SOTI_ANDROID_PLUS_MDM_113,
    DeviceModel2.SOTI_ANDROID_PLUS_MDM_115, DeviceModel2.SOTI_ANDROID_PLUS_MDM_116,
    DeviceModel2.SOTI_ANDROID_PLUS_MDM_119, DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
    DeviceModel2.SOTI_ANDROID_PLUS_MDM_127})
@VersionRange(min = Build.VERSION_CODES.M)
public class UsageStatsPermissionModuleV23 extends UsageStatsAccessModule {

  // Protected widens the parent's package-private hook; it still overrides because both classes
  // are in the same package.
  @Override
  protected void bindUsageStatsPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("usage_stats"))
        .to(SilentNotificationAccessPermission.class);
  }
}
