/*
 * Changes notification listener access through the system NotificationManager, then reads the
 * state back so each change reports whether the requested state now holds.
 */
package notificationaccess;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.O_MR1)
class NotificationManagerListenerAccess implements NotificationListenerAccess {

    private NotificationManager notificationManager;

    NotificationManagerListenerAccess(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public boolean revokeListenerAccess(ComponentName notificationListener) {
        this.notificationManager.setNotificationListenerAccessGranted(notificationListener, false);
        // Success is judged by querying again, since the setter returns nothing; true means the
        // listener is no longer granted.
        return !isListenerAccessGranted(notificationListener);
    }

    @Override
    public boolean grantListenerAccess(ComponentName notificationListener) {
        this.notificationManager.setNotificationListenerAccessGranted(notificationListener, true);
        // Same read-back check: true only if access is granted after the call.
        return isListenerAccessGranted(notificationListener);
    }

    @Override
    public boolean isListenerAccessGranted(ComponentName notificationListener) {
        return this.notificationManager.isNotificationListenerAccessGranted(notificationListener);
    }
}
