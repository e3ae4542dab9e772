/*
 * Binds the PermissionHandler qualified as access_notification to
 * ZebraNotificationAccessPermission under its own module id, tagged for one recipe group and API
 * 30 and up.
 */
package permissions;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.permissions.PermissionHandler;
import app.permissions.ZebraNotificationAccessPermission;

@ManagedModes
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("notification-access-permission-manager")
@VersionRange(min = Build.VERSION_CODES.R)
public final class NotificationAccessModule extends AbstractModule {
  @Override
  protected void configure() {
    // Only this key is bound here; draw_over, write_settings and usage_stats are bound in other
    // modules.
    bind(PermissionHandler.class)
        .annotatedWith(Names.named("access_notification"))
        .to(ZebraNotificationAccessPermission.class);
  }
}
