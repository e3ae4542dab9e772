/*
 * Reacts to startup and device-ready messages by asking the bound PermissionState which
 * permissions are still pending. When any are, it first reports a denial to the server through the
 * result listener. It then tries a silent grant and, if that fails, queues a single pending UI
 * action once enrollment is configured. Subclasses reuse grantWithFallback and the handler getter.
 */
package app.permission;

import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingActionType;
import app.pending.PendingActionManager;
import app.agent.EnrollmentManager;

@Subscriber
public class PermissionGrantCoordinator {
    private static final Logger LOG = LoggerFactory.getLogger(PermissionGrantCoordinator.class);

    private final Context context;
    private final PermissionState handler;
    private final PermissionResultListener stateReporter;
    private final PendingActionManager pendingActions;
    private final EnrollmentManager deviceStatus;

    @Inject
    public PermissionGrantCoordinator(Context context, PermissionState handler, PermissionResultListener permissionStateReporter,
                                      PendingActionManager pendingActionManager, EnrollmentManager enrollmentManager) {
        this.handler = handler;
        this.stateReporter = permissionStateReporter;
        this.context = context;
        this.pendingActions = pendingActionManager;
        this.deviceStatus = enrollmentManager;
    }

    private boolean trySilentGrant(List<String> permissions) {
        // Counts as success when the silent grant worked or the first listed permission is already
        // granted. For example, [A, B] with A granted passes even if B is not. The list must be
        // non-empty whenever the silent grant fails.
        return handler.grantSilently(permissions) || handler.isGranted(permissions.get(0));
    }

    protected void grantWithFallback(List<String> permissions) {
        if (!trySilentGrant(permissions)) {
            LOG.debug("Silent grant failed, handling via UI");
            // At most one permission-grant action is queued at a time, and none before enrollment
            // reports the device as configured.
            if (!pendingActions.hasActionsOfType(PendingActionType.PERMISSION_GRANT) && deviceStatus.isConfigured()) {
                pendingActions.addPendingAction(new PendingPermissionAction(context));
            }
        }
    }

    protected PermissionState getPermissionHandler() {
        return handler;
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
            @Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
    })
    public void onDeviceReady(Message2 message) {
        List<String> missingPermissions = handler.getPendingPermissions();
        if (!missingPermissions.isEmpty()) {
            LOG.debug("Some permissions were not granted. Received Message; {}", message.getContent());
            // Sent before the grant attempt, so the server hears of missing permissions even if
            // the silent grant then succeeds.
            stateReporter.onDenied();
            grantWithFallback(missingPermissions);
        }
    }
}
