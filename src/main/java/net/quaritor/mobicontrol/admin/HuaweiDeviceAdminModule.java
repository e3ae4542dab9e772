/*
 * Device-admin module annotated for the Huawei MDM recipe group, Marshmallow and later, and the
 * Huawei and Huawei EMUI vendors, and it shares the device-admin module id with the generic
 * module. After the base bindings it makes DeviceAdmin the admin receiver. It routes the
 * administration manager and user-removable interfaces to HuaweiAdministrationManager.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;
import android.os.Build;

import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.HUAWEI_MDM1)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup({Vendor2.HUAWEI, Vendor2.HUAWEIEMUI})
@ModuleId("device-admin")
public class HuaweiDeviceAdminModule extends BaseDeviceAdminModule {
    @Override
    protected void configure() {
        super.configure();

        bind(BroadcastReceiver.class)
                .annotatedWith(AdminReceiver.class)
                .to(DeviceAdmin.class)
                .in(Singleton.class);

        // Scoping the concrete class as a singleton makes both interface bindings share one
        // instance, so removability and admin state come from the same object.
        bind(HuaweiAdministrationManager.class).in(Singleton.class);
        bind(DeviceAdministrationManager.class).to(HuaweiAdministrationManager.class).in(Singleton.class);
        bind(DeviceAdminUserRemovable.class).to(HuaweiAdministrationManager.class).in(Singleton.class);
    }

}
