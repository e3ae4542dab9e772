/*
 * Declares a module for the two managed-profile device models on API level M and up. Its configure
 * binds nothing, and it uses the same module id as NotificationAccessPendingActionModule.
 */
package app.notification2;

import android.os.Build;

import app.modules.ActionLaunchModule;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;
import app.policy.DeviceModel2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("app-ops-notification-access-pending-action-worker")
public class ManagedProfileNotificationAccessModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        // Empty implementation
    }
}
