/*
 * Manages the usage-stats operation through AppOpsPermissionHelper with USAGE_STATS_OP. It
 * replaces the inherited grant with a reset to the default mode and adds per-package control. The
 * AppOpsManagerWrapper, the pending action and the agent id are only handed to
 * UsageStatsPermission2, which supplies the remaining behaviour.
 */
package app.permissions;

import android.content.Context;

import com.google.inject.Inject;

import app.pending.PendingActionManager;
import app.pending.UsageStatsPermissionAction;
import app.agent.QualifierAnnotation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to handle the AppOps entry for `PACKAGE_USAGE_STATS` permission.
 */
public class AppOpsUsageStatsPermission extends UsageStatsPermission2 {
    private static final Logger LOG = LoggerFactory.getLogger(AppOpsUsageStatsPermission.class);

    private final AppOpsPermissionHelper appOpsHelper;

    @Inject
    public AppOpsUsageStatsPermission(AppOpsManagerWrapper appOpsManagerWrapper,
                                      PendingActionManager pendingActionManager,
                                      UsageStatsPermissionAction pendingAction,
                                      @QualifierAnnotation String agentId,
                                      Context context,
                                      AppOpsPermissionHelper appOpsHelper) {
        super(appOpsManagerWrapper, pendingActionManager, pendingAction, agentId, context);
        this.appOpsHelper = appOpsHelper;
    }

    @Override
    public void grant() {
        // Unlike UsageStatsPermission, this neither calls the inherited grant nor checks isGranted
        // afterwards, so no fallback runs if the default mode leaves the permission denied.
        appOpsHelper.setAppOpDefault(AppOpsCodes.USAGE_STATS_OP);
    }

    @Override
    public void setGranted(String pkg, boolean granted) {
        LOG.info("Setting `USAGE_STATS` permission for {} to {}", pkg, granted);
        if (granted) {
            appOpsHelper.allowAppOp(AppOpsCodes.USAGE_STATS_OP, pkg);
        } else {
            appOpsHelper.ignoreAppOp(AppOpsCodes.USAGE_STATS_OP, pkg);
        }
    }

}
