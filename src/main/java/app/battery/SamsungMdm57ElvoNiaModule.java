/*
 * Variant of SamsungElvoNiaModule for the SAMSUNG_MDM57 recipe that keeps the parent's commands
 * and feature binding but binds SamsungAppIdentityController as the controller; it carries
 * ModulePriority 10.
 */
package app.battery;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@ModulePriority(10)
@RecipeGroup(DeviceModel2.SAMSUNG_MDM57)
@ModuleId("disable-elvonia")
public class SamsungMdm57ElvoNiaModule extends SamsungElvoNiaModule {
    @Override
    protected void bindController() {
        bind(BatteryOptimizationController.class)
                .to(SamsungAppIdentityController.class)
                .in(Singleton.class);
    }
}
