/*
 * Grants the usage-stats permission to the agent through PermissionGrantService and, if isGranted
 * still reports false afterwards, falls back to the grant inherited from UsageStatsPermission2.
 * Other behaviour, including how the granted state is read, comes from that parent.
 */
package app.permissions;

import android.Manifest;
import android.content.Context;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;
import app.permission.PermissionException;
import app.permission.PermissionGrantService;
import app.pending.PendingActionManager;
import app.pending.UsageStatsPermissionAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsageStatsPermission extends UsageStatsPermission2 {
    private static final Logger LOG = LoggerFactory.getLogger(UsageStatsPermission.class);

    private final PermissionGrantService permissionGrantService;
    private final String agentId;

    @Inject
    public UsageStatsPermission(final AppOpsManagerWrapper appOpsManagerWrapper,
                                final PendingActionManager pendingActionManager,
                                final UsageStatsPermissionAction pendingAction,
                                final PermissionGrantService permissionGrantService,
                                @QualifierAnnotation final String agentId,
                                final Context context) {
        super(appOpsManagerWrapper, pendingActionManager, pendingAction, agentId, context);
        this.agentId = agentId;
        this.permissionGrantService = permissionGrantService;
    }

    @Override
    public void grant() {
        try {
            permissionGrantService.grantPermission(agentId, Manifest.permission.PACKAGE_USAGE_STATS);
        } catch (PermissionException e) {
            // Only the exception message is logged, at debug level, and execution continues to the
            // check below.
            LOG.debug("Failed to grant Usage stats permission silently: {}", e.getMessage());
        }
        // This check covers both outcomes of the call above, so a missing permission reaches the
        // fallback whether grantPermission threw or returned.
        if (!isGranted()) {
            LOG.debug("Could not silently obtain usage stats permission, prompting the user");
            super.grant();
        }
    }

}
