/*
 * Zebra device admin module for the MX321 recipe from Android M upward. It adds to the base admin
 * bindings the admin broadcast receiver and ZebraPlus60AdministratorManager. The module makes that
 * single manager serve as both DeviceAdministrationManager and DeviceAdminUserRemovable.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;
import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup(DeviceModel2.ZEBRA_MX321)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("device-admin")
public class ZebraPlus60DeviceAdminModule extends BaseDeviceAdminModule {
    @Override
    protected void configure() {
        // Applies the base module's bindings first; the bindings below are added on top of them.
        super.configure();

        // The @AdminReceiver BroadcastReceiver is a singleton DeviceAdmin.
        bind(BroadcastReceiver.class).annotatedWith(AdminReceiver.class).to(DeviceAdmin.class).in(Singleton.class);

        // The concrete class is scoped as a singleton on its own. The two interface bindings below
        // therefore resolve to that one shared instance.
        bind(ZebraPlus60AdministratorManager.class).in(Singleton.class);
        bind(DeviceAdministrationManager.class).to(ZebraPlus60AdministratorManager.class).in(Singleton.class);
        bind(DeviceAdminUserRemovable.class).to(ZebraPlus60AdministratorManager.class).in(Singleton.class);
    }
}
