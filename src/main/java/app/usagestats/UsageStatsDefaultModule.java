/*
 * Binds the usage_stats PermissionHandler to NoOpPermission under ManagedModes; unlike
 * UsageStatsPermissionModule, it sets no minimum version.
 */
package app.usagestats;

import com.google.inject.name.Names;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.permissions.NoOpPermission;
import app.permissions.PermissionHandler;

@ModuleId("usage-stats-permission-manager")
@ManagedModes
public class UsageStatsDefaultModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(PermissionHandler.class).annotatedWith(Names.named("usage_stats"))
                .to(NoOpPermission.class);
    }
}
