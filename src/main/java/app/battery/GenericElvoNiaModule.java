/*
 * Guice module for Android M and later that uses the base battery setup with
 * StockBatteryOptimizationController as the singleton controller, and registers the
 * batteryoptimize script command.
 */
package app.battery;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("disable-elvonia")
public class GenericElvoNiaModule extends BaseElvoNiaModule {
    @Override
    protected void bindController() {
        bind(BatteryOptimizationController.class).to(StockBatteryOptimizationController.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // The base setup calls bindController, so the controller is bound here.
        super.configure();

        getScriptCommandBinder()
                .addBinding(BatteryOptimizeCommand.COMMAND_NAME)
                .to(BatteryOptimizeCommand.class);
    }
}
