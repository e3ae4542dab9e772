/*
 * Guice module that wires up notification listener access. It binds the listener service's
 * component name under a fixed name and a single access client built from the context. It also
 * binds the "access_notification" permission handler to NotificationListenerPermissionManager,
 * which receives the first two through injection. The class carries annotations listing device
 * models, a minimum API level of M and a module id.
 */
package app.notification;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.permissions.PermissionHandler;

import app.policy.DeviceModel2;

import net.quaritor.mobicontrol.notification.SotiStatusBarNotificationListenerService;

import notificationaccess.NotificationListenerAccessClient;

@ManagedModes
@RecipeGroup({
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_16,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_17,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_110,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_111,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_112,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_113,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_115,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_116,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_119,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_127
})
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("notification-access-permission-manager")
public class NotificationAccessModule extends AbstractModule {

    // Context used both to build the component name and to construct the access client.
    private final Context context;

    public NotificationAccessModule(final Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // The component name points at the listener service class in this package; the binding
        // name must match the @Named value in the permission manager's constructor.
        final ComponentName componentName = new ComponentName(context, SotiStatusBarNotificationListenerService.class);
        bind(ComponentName.class)
                .annotatedWith(Names.named("STATUS_BAR_NOTIFICATION_LISTENER_SERVICE_COMPONENT_NAME"))
                .toInstance(componentName);
        // toInstance makes every injection share this one client.
        bind(NotificationListenerAccessClient.class).toInstance(new NotificationListenerAccessClient(context));
        bind(PermissionHandler.class)
                .annotatedWith(Names.named("access_notification"))
                .to(NotificationListenerPermissionManager.class);
    }
}
