/*
 * Binds a listener service ComponentName and the "access_notification" PermissionHandler for API
 * levels M through O. The component is built from the injected Context in configure, and
 * NotificationListenerPermission is bound as the handler. Other classes can inject the component
 * under the named key, and this module shares its module id with the other notification-access
 * modules.
 */
package notification.access;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.google.inject.Inject;
import com.google.inject.name.Names;

import net.quaritor.mobicontrol.notification.SotiStatusBarNotificationListenerService;

import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

import app.permissions.NotificationListenerPermission;
import app.permissions.PermissionHandler;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.M, max = Build.VERSION_CODES.O)
@ModuleId("notification-access-permission-manager")
public class StatusBarNotificationAccessModule extends BaseBindingsModule
{
    /**
     * Needed in configure to build the component name for this package.
     */
    private final Context context;

    @Inject
    public StatusBarNotificationAccessModule(Context context)
    {
        this.context = context;
    }

    @Override
    protected void configure()
    {
        // Built once when the module is configured and bound as a single shared instance, not per
        // injection.
        ComponentName componentName = new ComponentName(context, SotiStatusBarNotificationListenerService.class);
        bind(ComponentName.class)
                .annotatedWith(Names.named("STATUS_BAR_NOTIFICATION_LISTENER_SERVICE_COMPONENT_NAME"))
                .toInstance(componentName);

        // bind permission handler
        bind(PermissionHandler.class)
                .annotatedWith(Names.named("access_notification"))
                .to(NotificationListenerPermission.class);
    }
}
