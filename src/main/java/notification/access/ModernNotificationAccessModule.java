/*
 * Binds the "access_notification" PermissionHandler to NotificationAccessPermission for managed
 * modes on API level M and up. It uses the same module id as the other notification-access
 * modules, so they are alternative bindings for the same key.
 */
package notification.access;

import android.os.Build;

import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;
import app.modules.BaseBindingsModule;

import app.permissions.PermissionHandler;
import app.permissions.NotificationAccessPermission;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("notification-access-permission-manager")
public class ModernNotificationAccessModule extends BaseBindingsModule
{
    @Override
    protected void configure()
    {
        // The name must match the name used by the other modules and by injection points that ask
        // for this handler.
        bind(PermissionHandler.class)
                .annotatedWith(Names.named("access_notification"))
                .to(NotificationAccessPermission.class);
    }
}
