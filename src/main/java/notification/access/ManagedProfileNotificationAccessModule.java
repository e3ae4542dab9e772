/*
 * Restricts the inherited NoOpPermission binding to the four listed managed-profile device models,
 * to API level M and up, and to the two listed vendors. It adds no bindings of its own and shares
 * the module id of the other notification-access modules.
 */
package notification.access;

import android.os.Build;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE,
        DeviceModel2.COMPANION_MANAGED_PROFILE,
        DeviceModel2.COMPANION_COPE_MANAGED_PROFILE,
})
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup({Vendor2.GOOGLE, Vendor2.COMPANION})
@ModuleId("notification-access-permission-manager")
public class ManagedProfileNotificationAccessModule extends NotificationAccessModule
{
}
