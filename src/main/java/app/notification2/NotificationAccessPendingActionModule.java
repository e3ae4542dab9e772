/*
 * Module for managed device modes on API level M and up. It routes notification-access grant
 * requests to NotificationListenerAction through the pending-action worker binder inherited from
 * ActionLaunchModule.
 */
package app.notification2;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ActionLaunchModule;
import app.modules.VersionRange;
import app.modules.ModuleId;
import app.pending.PendingActionType;
import app.pending.NotificationListenerAction;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("app-ops-notification-access-pending-action-worker")
public class NotificationAccessPendingActionModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        // The key is NOTIFICATION_ACCESS_PERMISSION_GRANT; no other pending-action type is bound
        // in this module.
        getPendingActionWorkerBinder()
                .addBinding(PendingActionType.NOTIFICATION_ACCESS_PERMISSION_GRANT)
                .to(NotificationListenerAction.class);
    }
}
