/*
 * Extends NotificationAccessPermission so that grant and the two subscribed message-bus topics
 * both submit the asset named by BIND_NOTIFICATION_SERVICE_FILE to silentObtainer. grant submits
 * it only while notification access is not granted and then passes to the parent, which checks
 * again and queues the pending request if access is still missing. onStartup submits the file on
 * every delivery of either topic, whatever the current state.
 */
package app.permissions;

import com.google.inject.Inject;

import lockdown.NotificationAccessPermissionRequest;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingActionManager;
import app.zebra.ZebraAssetProcessor;

import net.quaritor.mobicontrol.appcontrol.NotificationPermissionChecker;

@Subscriber
public final class ZebraNotificationAccessPermission extends NotificationAccessPermission {
    public static final ZebraNotificationAccessPermission.Companion Companion = new ZebraNotificationAccessPermission.Companion();
    private static final String BIND_NOTIFICATION_SERVICE_FILE = "zebra_bind_notification_listener_service.xml";
    private final ZebraAssetProcessor silentObtainer;

    @Inject
    public ZebraNotificationAccessPermission(NotificationPermissionChecker notificationPermissionChecker, PendingActionManager pendingActionManager, NotificationAccessPermissionRequest genericNotificationAccessPermissionPendingAction, ZebraAssetProcessor zebraSilentPermissionObtainer) {
        super(notificationPermissionChecker, pendingActionManager, genericNotificationAccessPermissionPendingAction);
        this.silentObtainer = zebraSilentPermissionObtainer;
    }

    private final void obtainZebraPermission() {
        // Uses the literal rather than BIND_NOTIFICATION_SERVICE_FILE, so renaming the file means
        // changing both.
        this.silentObtainer.submitAsset("zebra_bind_notification_listener_service.xml");
    }

    @Override
    public void grant() {
        if (!this.isGranted()) {
            this.obtainZebraPermission();
            super.grant();
        }

    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"), @Subscription("net.quaritor.mobicontrol.ZEBRA_MXMF_READY")})
    public final void onStartup() {
        // Each repeated delivery submits the same asset again; nothing here tracks earlier
        // submissions.
        this.obtainZebraPermission();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
