/*
 * Contract for checking, granting and revoking a component's notification listener access, each
 * reporting a boolean outcome.
 */
package notificationaccess;

import android.content.ComponentName;

public interface NotificationListenerAccess {
    boolean revokeListenerAccess(ComponentName notificationListener);

    boolean grantListenerAccess(ComponentName notificationListener);

    boolean isListenerAccessGranted(ComponentName notificationListener);

}
