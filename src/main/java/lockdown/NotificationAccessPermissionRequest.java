/*
 * Pending action of type NOTIFICATION_ACCESS_PERMISSION_GRANT. Its two texts are read from string
 * resources once, when the injector builds it, so they follow the locale in effect at that moment.
 */
package lockdown;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;

import app.pending.PendingAction;
import app.pending.PendingActionType;

/**
 * Contains information to be displayed for notification access permission grant request
 */
public class NotificationAccessPermissionRequest extends PendingAction {

    @Inject
    public NotificationAccessPermissionRequest(Context context) {
        super(PendingActionType.NOTIFICATION_ACCESS_PERMISSION_GRANT,
                context.getString(R.string.notification_access_permission_ask_permission),
                context.getString(R.string.notification_access_permission_why_needed));
    }
}
