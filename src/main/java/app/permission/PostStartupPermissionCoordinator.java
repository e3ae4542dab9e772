/*
 * Coordinator variant for managed profiles that also reacts to provisioning completion. On any of
 * its messages it only grants the pending permissions silently, and unlike the base it sends no
 * denial report and queues no UI action.
 */
package app.permission;

import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent.EnrollmentManager;
import app.messagebus.Message2;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingActionManager;

public class PostStartupPermissionCoordinator extends PermissionGrantCoordinator {
    private static final Logger LOG = LoggerFactory.getLogger(PostStartupPermissionCoordinator.class);

    @Inject
    public PostStartupPermissionCoordinator(Context context, PermissionState handler, PermissionResultListener stateReporter, PendingActionManager pendingActionManager, EnrollmentManager enrollmentManager) {
        super(context, handler, stateReporter, pendingActionManager, enrollmentManager);
    }

    @Override
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
            @Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
            @Subscription("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE"),
    })
    public void onDeviceReady(Message2 message) {
        // Goes through the getter because the handler field is private to the base class.
        List<String> missingPermissions = getPermissionHandler().getPendingPermissions();
        if (!missingPermissions.isEmpty()) {
            LOG.debug("Received Message {}, Grant permissions silently", message.getContent());
            // The result is ignored, so a failed grant leaves the permissions pending until the
            // next message arrives.
            getPermissionHandler().grantSilently(missingPermissions);
        }
    }
}
