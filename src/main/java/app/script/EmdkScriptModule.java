package app.script;

import javax.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

/**
 * Command group for commands using EMDK.
 */
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.ZEBRA_EMDK, DeviceModel2.ZEBRA_MX321})
@ModuleId("script-emdk")
public class EmdkScriptModule extends BaseBindingsModule {

    @Override
    protected void configure() {
    }
}
