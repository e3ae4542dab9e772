/*
 * Guice module for Honeywell MDM managed devices on Android P and later. It extends the AFW
 * module, so it gets DisableElvoNiaLegacyFeature, then registers batteryoptimize as a singleton
 * command and binds XmlBatteryOptimizer as the singleton controller.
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
@RecipeGroup(DeviceModel2.HONEYWELL_MDM)
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-elvonia")
public class HoneywellElvoNiaModule extends ElvoNiaAfwModule {
    // Private, not an override. ElvoNiaAfwModule has no bindController hook, so configure must
    // call this explicitly.
    private void bindController() {
        bind(BatteryOptimizationController.class)
                .to(XmlBatteryOptimizer.class)
                .in(Singleton.class);
    }

    private void bindCommand() {
        getScriptCommandBinder()
                .addBinding(BatteryOptimizeCommand.COMMAND_NAME)
                .to(BatteryOptimizeCommand.class)
                .in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();

        // The order of these two calls does not matter to Guice, because both bindings take effect
        // only when the injector is built.
        bindCommand();
        bindController();
    }
}
