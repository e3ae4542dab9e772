/*
 * Binds the usage_stats PermissionHandler to SilentUsageStatsPermission and scopes
 * SilentPermissionHelper as a singleton, tagged for nine recipe groups, priority 10 and API 21 and
 * up. The usage_stats binding sits in a package-private hook, so subclasses such as
 * UsageStatsPermissionModuleV23 can change its target and still inherit the helper binding.
 */
package permissions;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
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
import app.permissions.SilentPermissionHelper;
import app.permissions.SilentUsageStatsPermission;

@ModuleId("usage-stats-permission-manager")
@DetectorGroup(Vendor2.GOOGLE)
@ManagedModes
@ModulePriority(10)
@RecipeGroup({DeviceModel2.SOTI_ANDROID_PLUS_MDM_110, DeviceModel2.SOTI_ANDROID_PLUS_MDM_111,
    DeviceModel2.SOTI_ANDROID_PLUS_MDM_112, DeviceModel2.SOTI_ANDROID_PLUS_MDM_113,
    DeviceModel2.SOTI_ANDROID_PLUS_MDM_115, DeviceModel2.SOTI_ANDROID_PLUS_MDM_116,
    DeviceModel2.SOTI_ANDROID_PLUS_MDM_119, DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
    DeviceModel2.SOTI_ANDROID_PLUS_MDM_127})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
public class UsageStatsAccessModule extends AbstractModule {
  void bindUsageStatsPermission() {
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("usage_stats"))
        .to(SilentUsageStatsPermission.class);
  }

  @Override
  protected void configure() {
    bindUsageStatsPermission();
    // This is an untargeted binding: Guice builds SilentPermissionHelper itself, and the Singleton
    // scope makes every injection within one injector share a single instance.
    bind(SilentPermissionHelper.class).in(Singleton.class);
  }
}
