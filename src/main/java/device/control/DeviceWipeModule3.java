/*
 * A Guice module that binds WipeOperations to KnoxWipeHandler as a singleton. Its annotations tie
 * it to the two listed managed-device modes and the Samsung MDM recipe group, with priority 10 and
 * the id "device-wipe-manager".
 */
package device.control;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModulePriority(10)
@ModuleId("device-wipe-manager")
public class DeviceWipeModule3 extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton scope gives every injection point the same KnoxWipeHandler instance.
        bind(WipeOperations.class).to(KnoxWipeHandler.class).in(Singleton.class);
    }
}
