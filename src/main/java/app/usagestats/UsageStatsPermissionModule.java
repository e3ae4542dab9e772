/*
 * Binds the usage_stats PermissionHandler to UsageStatsPermission under ManagedModes from Lollipop
 * on; it shares module id and binding key with UsageStatsDefaultModule, which has no version
 * floor.
 */
package app.usagestats;

import android.os.Build;

import com.google.inject.name.Names;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

import app.permissions.PermissionHandler;
import app.permissions.UsageStatsPermission;

@ModuleId("usage-stats-permission-manager")
@ManagedModes
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
public class UsageStatsPermissionModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(PermissionHandler.class).annotatedWith(Names.named("usage_stats"))
                .to(UsageStatsPermission.class);
    }
}
