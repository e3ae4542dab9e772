package notificationaccess;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import syvetro.SyveTroService;

import app.exceptions2.DeviceException;

/**
 * Client that manages the Notification Listener permission through the remote service.
 */
public class NotificationListenerAccessClient {

    /**
     * Every call goes to the remote service. A false result means the service reported failure; a
     * failed call surfaces as DeviceException.
     */
    private final SyveTroService service;

    /**
     * Create client includes the Proxy for managing the notification listener permission granting service.
     *
     * @param context the {@link Context} to use.
     */
    public NotificationListenerAccessClient(final Context context) {
        service = SyveTroService.getInstance(context);
    }

    /**
     * This method checks whether a target application has a Notification Listener permission from this device.
     *
     * @param notificationListener component name of application for {@link android.service.notification.NotificationListenerService}.
     * @return true if the application is able to listen to the incoming notifications, otherwise false.
     * @throws DeviceException in case of error accessing the device
     */
    public boolean checkListenerAccess(final ComponentName notificationListener) throws DeviceException {
        try {
            // getService() is called again on each request rather than cached here.
            return service.getService().isListenerAccessGranted(notificationListener);
        } catch (RemoteException e) {
            Log.w("soti-mdm-service", String.format("[%s][checkNotificationListenerPermission] Err: %s", getClass(), e));
            // The RemoteException is logged, then wrapped, so callers only ever handle
            // DeviceException.
            throw new DeviceException(e);
        }
    }

    /**
     * This method grants a Notification Listener permission for a target application from this device.
     *
     * @param notificationListener component name of application for {@link android.service.notification.NotificationListenerService}.
     * @return true if the application is given a Notification Listener permission successfully, otherwise false.
     * @throws DeviceException in case of error accessing the device
     */
    public boolean grantListenerAccess(final ComponentName notificationListener) throws DeviceException {
        try {
            // Same error handling as checkListenerAccess: log, then wrap in DeviceException.
            return service.getService().grantListenerAccess(notificationListener);
        } catch (RemoteException e) {
            Log.w("soti-mdm-service", String.format("[%s][grantNotificationListenerPermission] Err: %s", getClass(), e));
            throw new DeviceException(e);
        }
    }

    /**
     * This method revokes a Notification Listener permission for a target application from this device.
     *
     * @param notificationListener component name of application for {@link android.service.notification.NotificationListenerService}.
     * @return true if the application has a Notification Listener permission successfully revoked, otherwise false.
     * @throws DeviceException in case of error accessing the device
     */
    public boolean revokeListenerAccess(final ComponentName notificationListener) throws DeviceException {
        try {
            // Same error handling as checkListenerAccess: log, then wrap in DeviceException.
            return service.getService().revokeListenerAccess(notificationListener);
        } catch (RemoteException e) {
            Log.w("soti-mdm-service", String.format("[%s][revokeNotificationListenerPermission] Err: %s", getClass(), e));
            throw new DeviceException(e);
        }
    }
}
