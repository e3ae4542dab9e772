/*
 * A Guice module that binds WipeOperations to KnoxFactoryReset as a singleton. It uses the same
 * mode, recipe-group and priority annotations as the device-wipe module, but has its own id,
 * "direct-boot-device-factory-reset-manager".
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
@ModuleId("direct-boot-device-factory-reset-manager")
public class DirectBootFactoryResetModule3 extends AbstractModule {

    @Override
    protected final void configure() {
        // configure is final, so subclasses cannot replace this binding.
        bind(WipeOperations.class).to(KnoxFactoryReset.class).in(Singleton.class);
    }
}
