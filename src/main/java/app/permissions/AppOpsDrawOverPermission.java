/*
 * Controls the draw-over operation through AppOpsPermissionHelper using DRAW_OVER_OP. grant resets
 * the agent's own entry to its default mode, and setGranted switches another package between
 * allowed and ignored. Everything else, including how the granted state is checked, is inherited
 * from DrawOverPermission.
 */
package app.permissions;

import android.content.Context;

import com.google.inject.Inject;

import lockdown.DrawOverPermissionRequest;

import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to handle the AppOps entry for `SYSTEM_ALERT_WINDOW` permission.
 */
public class AppOpsDrawOverPermission extends DrawOverPermission {
    private static final Logger LOG = LoggerFactory.getLogger(AppOpsDrawOverPermission.class);

    private final AppOpsPermissionHelper appOpsHelper;

    @Inject
    public AppOpsDrawOverPermission(PendingActionManager pendingActionManager,
                                    DrawOverPermissionRequest pendingAction,
                                    Context context,
                                    AppOpsPermissionHelper appOpsHelper) {
        super(pendingActionManager, pendingAction, context);
        this.appOpsHelper = appOpsHelper;
    }

    @Override
    public void grant() {
        // Restores the default mode rather than forcing allowed, so the outcome is whatever that
        // default grants, and no isGranted check follows.
        appOpsHelper.setAppOpDefault(AppOpsCodes.DRAW_OVER_OP);
    }

    @Override
    public void setGranted(String pkg, boolean granted) {
        LOG.info("Setting `DRAW_OVER` permission for {} to {}", pkg, granted);
        if (granted) {
            appOpsHelper.allowAppOp(AppOpsCodes.DRAW_OVER_OP, pkg);
        } else {
            appOpsHelper.ignoreAppOp(AppOpsCodes.DRAW_OVER_OP, pkg);
        }
    }
}
