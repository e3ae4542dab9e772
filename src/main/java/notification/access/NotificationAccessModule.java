/*
 * Binds the "access_notification" PermissionHandler to NoOpPermission for managed modes. It is the
 * base the managed-profile module extends, so it inherits this binding.
 */
package notification.access;

import com.google.inject.name.Names;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.BaseBindingsModule;

import app.permissions.PermissionHandler;
import app.permissions.NoOpPermission;

@ManagedModes
@ModuleId("notification-access-permission-manager")
public class NotificationAccessModule extends BaseBindingsModule
{
    @Override
    protected void configure()
    {
        bind(PermissionHandler.class)
                .annotatedWith(Names.named("access_notification"))
                .to(NoOpPermission.class);
    }
}
