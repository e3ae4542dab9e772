/*
 * Registers PendingLockdownFragment as the worker for USAGE_STATS_PERMISSION_GRANT pending
 * actions, with annotations naming Lollipop as the minimum version plus a vendor and recipe group.
 * It shares its module id with UsageStatsPermissionModule, which binds the same action type to
 * UsageAccessSettingsAction.
 */
package app.usagestats2;

import android.os.Build;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.pending.PendingActionType;
import app.pending.PendingLockdownFragment;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup(value = {DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("app-ops-usage-stats-pending-action-worker")
public class SamsungUsageStatsPermissionModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        getPendingActionWorkerBinder()
                .addBinding(PendingActionType.USAGE_STATS_PERMISSION_GRANT)
                .to(PendingLockdownFragment.class);
    }
}
