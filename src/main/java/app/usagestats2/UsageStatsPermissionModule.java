/*
 * Registers UsageAccessSettingsAction as the worker for USAGE_STATS_PERMISSION_GRANT pending
 * actions. It is annotated with Lollipop as the minimum version and with managed modes, but has no
 * vendor group, unlike the module of the same id that binds PendingLockdownFragment.
 */
package app.usagestats2;

import android.os.Build;

import app.pending.PendingActionType;
import app.pending.UsageAccessSettingsAction;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@ModuleId("app-ops-usage-stats-pending-action-worker")
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
public class UsageStatsPermissionModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        getPendingActionWorkerBinder()
                .addBinding(PendingActionType.USAGE_STATS_PERMISSION_GRANT)
                .to(UsageAccessSettingsAction.class);
    }
}
