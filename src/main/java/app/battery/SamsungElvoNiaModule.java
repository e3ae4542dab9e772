package app.battery;

import com.google.inject.Singleton;

import app.commands.ElvoNiaCommand;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55})
@ModuleId("disable-elvonia")
public class SamsungElvoNiaModule extends BaseElvoNiaModule {

    // ElvoNiaCommand is a singleton, also reachable as "elm_awaken". batteryoptimize uses
    // whichever controller bindController binds.
    private void bindSamsungCommands() {
        bind(ElvoNiaCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("elm_awaken").to(ElvoNiaCommand.class);
        getScriptCommandBinder()
                .addBinding(BatteryOptimizeCommand.COMMAND_NAME)
                .to(BatteryOptimizeCommand.class);
    }

    // SamsungMdm57ElvoNiaModule overrides this. The commands stay bound by this class either way.
    @Override
    protected void bindController() {
        bind(BatteryOptimizationController.class)
                .to(KnoxBatteryOptimizationController.class)
                .in(Singleton.class);
    }

    @Override
    protected void configure() {
        // The base binds the feature, the state store and the controller before the commands are
        // added.
        super.configure();

        bindSamsungCommands();
    }
}
