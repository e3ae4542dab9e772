package app.usagestats2;

import device.Mdm;
import device.Vendor;

import app.pending.PendingActionType;
import app.pending.PendingLockdownFragment;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

/**
 * On Samsung devices with the listed MDM recipes, the same pending action type goes to
 * PendingLockdownFragment instead of UsageAccessSettingsAction. The module id matches the generic
 * module.
 */
@RecipeGroup(value = {Mdm.SAMSUNG_MDM5, Mdm.SAMSUNG_MDM55, Mdm.SAMSUNG_MDM57})
@VersionRange(min = 21)
@DetectorGroup(Vendor.SAMSUNG)
@ModuleId("app-ops-usage-stats-pending-action-worker")
public class SamsungUsageStatsPermissionModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        getPendingActionWorkerBinder()
                .addBinding(PendingActionType.USAGE_STATS_PERMISSION_GRANT)
                .to(PendingLockdownFragment.class);
    }
}
