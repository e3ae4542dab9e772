/*
 * Lowest versioned tier, for API 21 and up: replaces the no-op "usage_stats" listener with
 * UsageStatsPermissionHandler.
 */
package permission.listener;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.permission.AppOpsPermissionStorage;
import app.permission.PermissionChangeListener;
import app.permission.UsageStatsPermissionHandler;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = 21)
@ModuleId("permission-listener")
public class UsageStatsPermissionModule extends BasePermissionModule {

  @Override
  void bindUsageStats() {
    bind(PermissionChangeListener.class).annotatedWith(Names.named("usage_stats"))
      .to(UsageStatsPermissionHandler.class)
      .in(Singleton.class);
    // AppOpsPermissionStorage is bound as a singleton inside this hook, so every subclass that
    // keeps this override also gets it.
    bind(AppOpsPermissionStorage.class).in(Singleton.class);
  }
}
