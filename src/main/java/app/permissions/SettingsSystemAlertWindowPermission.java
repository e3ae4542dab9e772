/*
 * Tries to allow the agent's system_alert_window operation directly through AppOpsModeSetter, and
 * falls back to the inherited grant only when that write throws. setGranted writes modes for other
 * packages without ever throwing.
 */
package app.permissions;

import android.content.Context;

import com.google.inject.Inject;

import lockdown.DrawOverPermissionRequest;

import app.agent.QualifierAnnotation;
import app.exceptions2.SettingsException2;
import app.pending.PendingActionManager;
import app.permission.PermissionGrantService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grants the SYSTEM ALERT WINDOW permission (a.k.a. overlay or draw over app permission) by writing its AppOps mode
 * and prompts the user when that fails.
 */
public class SettingsSystemAlertWindowPermission extends SystemAlertWindowPermission {
    private static final Logger LOG = LoggerFactory.getLogger(SettingsSystemAlertWindowPermission.class);

    private final AppOpsModeSetter settingsWriter;

    @Inject
    public SettingsSystemAlertWindowPermission(PendingActionManager pendingActionManager,
                                               DrawOverPermissionRequest pendingAction,
                                               PermissionGrantService permissionGrantService,
                                               @QualifierAnnotation String agentId,
                                               Context context,
                                               AppOpsModeSetter settingsWriter) {
        super(pendingActionManager, pendingAction, permissionGrantService, agentId, context);

        this.settingsWriter = settingsWriter;
    }

    @Override
    public void grant() {
        try {
            // If this write succeeds, grant ends without an isGranted check, so the inherited
            // grant-service path runs only when SettingsException2 is thrown.
            settingsWriter.allowAppOp("android:system_alert_window");
        } catch (SettingsException2 e) {
            LOG.debug("Could not silently obtain draw over app permission, prompting the user", e);
            // The inherited grant tries PermissionGrantService and then, if isGranted is still
            // false, calls its own parent grant.
            super.grant();
        }
    }

    @Override
    public void setGranted(String pkg, boolean granted) {
        // A granted value of true writes MODE_ALLOWED and false writes MODE_IGNORED for pkg; a
        // failed write is only logged.
        settingsWriter.setAppOpSilently("android:system_alert_window", pkg, granted);
    }
}
