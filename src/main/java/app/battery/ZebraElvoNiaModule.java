/*
 * Guice module for ZEBRA_EMDK managed devices on Android M and later. It uses the base battery
 * setup with XmlBatteryOptimizationController as the controller and registers the batteryoptimize
 * command.
 */
package app.battery;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-elvonia")
public class ZebraElvoNiaModule extends BaseElvoNiaModule {
    private void bindCommand() {
        // Unlike the controller, the command has no singleton scope, so Guice creates a new
        // BatteryOptimizeCommand for each injection.
        getScriptCommandBinder()
                .addBinding(BatteryOptimizeCommand.COMMAND_NAME)
                .to(BatteryOptimizeCommand.class);
    }

    // Called from BaseElvoNiaModule.configure. The controller sends MX XML and is bound as a
    // singleton.
    @Override
    protected void bindController() {
        bind(BatteryOptimizationController.class)
                .to(XmlBatteryOptimizationController.class)
                .in(Singleton.class);
    }

    @Override
    protected void configure() {
        // The base configure runs bindController, so the controller is bound before the command.
        super.configure();

        bindCommand();
    }
}
