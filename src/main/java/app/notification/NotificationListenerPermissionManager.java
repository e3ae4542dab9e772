/*
 * Singleton permission handler that obtains notification listener access for the listener service
 * component. It first tries the injected access client directly. If the permission is still
 * missing, it falls back to the inherited grant flow. The same check-and-grant runs when the
 * post-startup lifecycle message arrives.
 */
package app.notification;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import lockdown.NotificationAccessPermissionRequest;

import javax.inject.Named;

import app.exceptions2.DeviceException;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.pending.PendingActionManager;

import app.permissions.NotificationAccessPermission;

import net.quaritor.mobicontrol.appcontrol.NotificationPermissionChecker;

import notificationaccess.NotificationListenerAccessClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager to control setting of notification listener
 */
@Singleton
@Subscriber
public class NotificationListenerPermissionManager extends NotificationAccessPermission {
    private static final Logger logger = LoggerFactory.getLogger(NotificationListenerPermissionManager.class);

    /**
     * Client that asks the device to grant listener access directly for the given component.
     */
    private final NotificationListenerAccessClient permissionGranter;
    /**
     * Listener service component, injected under the name bound in the access module.
     */
    private final ComponentName componentName;

    @Inject
    NotificationListenerPermissionManager(
            final NotificationPermissionChecker notificationPermissionChecker,
            final PendingActionManager pendingActionManager,
            final NotificationAccessPermissionRequest notificationAccessPermissionRequest,
            final NotificationListenerAccessClient permissionGranter,
            @Named("STATUS_BAR_NOTIFICATION_LISTENER_SERVICE_COMPONENT_NAME")
            final ComponentName componentName) {
        super(notificationPermissionChecker, pendingActionManager, notificationAccessPermissionRequest);
        this.permissionGranter = permissionGranter;
        this.componentName = componentName;
    }

    @Override
    public void grant() {
        // A DeviceException from the direct grant is only logged at debug level, so the fallback
        // check below still runs.
        try {
            permissionGranter.grantListenerAccess(componentName);
        } catch (final DeviceException exception) {
            logger.debug("Failed to grant Notification Listener permission to {} via plugin", componentName, exception);
        }
        // Checks again after the direct attempt, and runs the inherited grant only when access is
        // still not held.
        if (!isGranted()) {
            super.grant();
        }
    }

    /**
     * Called on the post-startup lifecycle message. It does nothing when access is already held;
     * otherwise it logs and calls grant.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() { //NOPMD
        if (!isGranted()) {
            logger.debug("Agent does not hold notification listener permission. Try to grant it to {}", componentName);
            grant();
        }
    }
}
