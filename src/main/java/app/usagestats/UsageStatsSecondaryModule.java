/*
 * Binds the usage_stats PermissionHandler to AppOpsUsageStatsPermission from Lollipop on, marked
 * with ModuleMarker instead of ManagedModes.
 */
package app.usagestats;

import android.os.Build;

import com.google.inject.name.Names;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;

import app.permissions.AppOpsPermissionHelper;
import app.permissions.AppOpsPermissionSetter;
import app.permissions.AppOpsUsageStatsPermission;
import app.permissions.PermissionHandler;

@ModuleId("usage-stats-permission-manager")
@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
public class UsageStatsSecondaryModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(PermissionHandler.class).annotatedWith(Names.named("usage_stats"))
                .to(AppOpsUsageStatsPermission.class);
        // Also binds AppOpsPermissionHelper to AppOpsPermissionSetter, a binding none of the other
        // usage-stats modules make.
        bind(AppOpsPermissionHelper.class).to(AppOpsPermissionSetter.class);
    }
}
