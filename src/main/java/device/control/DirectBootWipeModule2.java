/*
 * Module "direct-boot-device-factory-reset-manager" for three AFW recipes on Google devices from
 * API 34. It binds WipeOperations to a singleton DeviceWipeHandler, the same binding
 * AfwWipeManagerModule makes.
 */
package device.control;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("direct-boot-device-factory-reset-manager")
public final class DirectBootWipeModule2 extends AfwFactoryResetModule{

    @Override
    protected void configure() {
        // super.configure() is not called, so AfwFactoryResetModule's own configure bindings are
        // left out.
        bind(WipeOperations.class).to(DeviceWipeHandler.class).in(Singleton.class);
    }

}
