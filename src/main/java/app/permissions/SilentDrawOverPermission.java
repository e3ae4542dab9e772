/*
 * Keeps the overlay check and the promptUser cleanup from DrawOverPermission, but replaces grant
 * with a debug log, so this class's grant never queues a pending request.
 */
package app.permissions;

import android.content.Context;

import lockdown.DrawOverPermissionRequest;

import javax.inject.Inject;

import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SilentDrawOverPermission extends DrawOverPermission {

    private static final Logger LOG = LoggerFactory.getLogger(SilentDrawOverPermission.class);

    @Inject
    public SilentDrawOverPermission(PendingActionManager pendingActionManager,
                                    DrawOverPermissionRequest overlayPendingAction,
                                    Context context) {
        super(pendingActionManager, overlayPendingAction, context);
    }

    @Override
    public void grant() {
        // Nothing is checked or queued here; callers that need the current state must use the
        // inherited isGranted.
        LOG.debug("Device does not support draw over other app permission");
    }
}
