/*
 * Replaces only the granted check of SystemAlertWindowPermission, deciding from the agent's
 * system_alert_window AppOps mode. Granting is inherited, including the recheck after the
 * grant-service call, and therefore uses this check to decide whether the fallback runs.
 */
package app.permissions;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.google.inject.Inject;

import lockdown.DrawOverPermissionRequest;

import app.agent.QualifierAnnotation;
import app.pending.PendingActionManager;
import app.permission.PermissionGrantService;

public final class DrawOverPermissionChecker extends SystemAlertWindowPermission {
    private final Context context;
    private final AppOpsManagerWrapper appOpsManagerWrapper;

    @Inject
    public DrawOverPermissionChecker(PendingActionManager pendingActionManager,
                                     DrawOverPermissionRequest pendingAction,
                                     Context context,
                                     @QualifierAnnotation String agentId,
                                     PermissionGrantService permissionGrantService,
                                     AppOpsManagerWrapper appOpsManagerWrapper) {
        super(pendingActionManager, pendingAction, permissionGrantService, agentId, context);
        this.context = context;
        this.appOpsManagerWrapper = appOpsManagerWrapper;
    }

    @Override
    public boolean isGranted() {
        // The wrapper checks this process's uid against its injected name, so the answer concerns
        // the agent itself, not any other package.
        switch (this.appOpsManagerWrapper.checkMode("android:system_alert_window")) {
            case AppOpsManager.MODE_ALLOWED:
                return true;
            // Example: MODE_ALLOWED returns true with no further check, while MODE_DEFAULT returns
            // true only if checkPermission gives PERMISSION_GRANTED for this process's pid and
            // uid.
            case AppOpsManager.MODE_DEFAULT:
                // Default mode: fall back to the runtime permission check
                return this.context.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            // Ignored, errored and any other mode count as not granted.
            default:
                return false;
        }
    }
}
