/*
 * On the listed Samsung MDM models in AFW managed-device mode from Android 14 onward, binds
 * WipeOperations to one shared SamsungWipeHandler at module priority 10.
 */
package device.control;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModulePriority;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@ModulePriority(10)
@ModuleId("device-wipe-manager")
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public final class SamsungWipeModule extends DeviceWipeModule3 {
    @Override
    protected void configure() {
        // configure is overridden without calling super, so DeviceWipeModule3's own configure body
        // does not run for this module.
        bind(WipeOperations.class).to(SamsungWipeHandler.class).in(Singleton.class);
    }
}
