/*
 * Grants the overlay permission to the agent package through PermissionGrantService, then checks
 * the result and, if it is still missing, hands over to the grant inherited from
 * DrawOverPermission. Subclasses reuse this sequence: DrawOverPermissionChecker changes the check,
 * and SettingsSystemAlertWindowPermission adds an earlier attempt.
 */
package app.permissions;

import android.content.Context;

import com.google.inject.Inject;

import lockdown.DrawOverPermissionRequest;

import app.agent.QualifierAnnotation;
import app.permission.PermissionException;
import app.permission.PermissionGrantService;
import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks whether the agent application has the SYSTEM ALERT WINDOW permission (a.k.a. overlay or draw over app permission) granted
 * and helps to grant this permission to the agent.
 */
public class SystemAlertWindowPermission extends DrawOverPermission {
    private static final Logger LOG = LoggerFactory.getLogger(SystemAlertWindowPermission.class);

    private final PermissionGrantService permissionGrantService;
    private final String agentId;

    @Inject
    public SystemAlertWindowPermission(PendingActionManager pendingActionManager,
                                       DrawOverPermissionRequest pendingAction,
                                       PermissionGrantService permissionGrantService,
                                       @QualifierAnnotation String agentId,
                                       Context context) {
        super(pendingActionManager, pendingAction, context);
        this.permissionGrantService = permissionGrantService;
        this.agentId = agentId;
    }

    @Override
    public void grant() {
        try {
            permissionGrantService.grantPermission(agentId, SystemAlertWindowConstants.SYSTEM_ALERT_WINDOW);
        } catch (PermissionException e) {
            // A failure is only logged and the isGranted check below still runs, so a thrown
            // PermissionException and a call that changes nothing lead to the same fallback.
            LOG.error("Failed to grant System Alert Window permission", e);
        }
        if (!isGranted()) {
            LOG.debug("Could not silently obtain draw over app permission, prompting the user");
            // Also reached when the grant call returned normally but isGranted still reports
            // false.
            super.grant();
        }
    }
}
