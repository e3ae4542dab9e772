/*
 * Executor module for the listed managed device modes and recipe groups; it reuses the same module
 * id and, because configure only calls the parent, produces bindings identical to ExecutorModule.
 */
package executors;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Managed devices executors module.
 */
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({
        DeviceModel2.MOTOROLA_MX10, DeviceModel2.MOTOROLA_MX11, DeviceModel2.MOTOROLA_MX12,
        DeviceModel2.MOTOROLA_MX134, DeviceModel2.MOTOROLA_MX321, DeviceModel2.ZEBRA_PLUS,
        DeviceModel2.ZEBRA_MX321, DeviceModel2.ZEBRA_EMDK
})
@ModuleId("executor")
public class ManagedDeviceExecutorModule extends ExecutorModule {
    @Override
    protected void configure() {
        super.configure();
    }
}
