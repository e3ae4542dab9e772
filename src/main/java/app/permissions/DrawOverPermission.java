/*
 * Tracks the draw-over-other-apps permission. isGranted asks Settings.canDrawOverlays, and grant,
 * when that check fails, passes the injected request to PendingActionManager.addIfTypeAbsent.
 * promptUser goes the other way: it deletes pending actions of the DRAW_OVER_PERMISSION_GRANT type
 * and refreshes the list. Subclasses override grant and reuse the check and the cleanup.
 */
package app.permissions;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import lockdown.DrawOverPermissionRequest;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrawOverPermission implements PermissionHandler {

    private static final Logger LOG = LoggerFactory.getLogger(DrawOverPermission.class);

    private final PendingActionManager pendingActionManager;
    private final DrawOverPermissionRequest overlayPendingAction;

    private final Context context;

    @Inject
    public DrawOverPermission(PendingActionManager pendingActionManager,
                              DrawOverPermissionRequest overlayPendingAction,
                              Context context) {
        this.pendingActionManager = pendingActionManager;
        this.overlayPendingAction = overlayPendingAction;
        this.context = context;
    }

    @Override
    public void grant() {
        // Checking first keeps a request off the pending list once overlays are already allowed.
        if (!isGranted()) {
            pendingActionManager.addIfTypeAbsent(overlayPendingAction);
        }
    }

    @Override
    public boolean isGranted() {
        boolean isGranted;
        try {
            isGranted = Settings.canDrawOverlays(context);
        } catch (SecurityException ex) {
            // A SecurityException is read as granted, so grant queues nothing in that case.
            LOG.error("checking permission before activity is open, must have just given permission in user mode", ex);
            isGranted = true;
        }
        return isGranted;
    }

    @Override
    public void promptUser() {
        // The refresh after the deletion makes the pending list show that the entries are gone.
        pendingActionManager.deletePendingActionsOfType(PendingActionType.DRAW_OVER_PERMISSION_GRANT);
        pendingActionManager.refreshPendingList();
    }
}
