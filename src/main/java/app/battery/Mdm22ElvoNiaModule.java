/*
 * Guice module for MDM22 managed devices on Google hardware. It extends the AFW module and adds an
 * MdmServiceClient, the batteryoptimize command and PolicyBatteryOptimizer as the singleton
 * controller.
 */
package app.battery;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.mdm.MdmServiceClient;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel2.SOTI_MDM22)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-elvonia")
public final class Mdm22ElvoNiaModule extends ElvoNiaAfwModule {
    private Context context;

    /**
     * The Context is kept so that configure can build the MdmServiceClient instance.
     */
    @Inject
    public Mdm22ElvoNiaModule(Context context) {
        this.context = context;
    }

    /**
     * Public final, not an override. ElvoNiaAfwModule has no controller hook, so configure calls
     * this.
     */
    public final void bindController() {
        bind(BatteryOptimizationController.class).to(PolicyBatteryOptimizer.class).in(Singleton.class);
    }

    public final void bindCommand() {
        getScriptCommandBinder().addBinding(BatteryOptimizeCommand.COMMAND_NAME).to(BatteryOptimizeCommand.class);
    }

    @Override
    protected void configure() {
        super.configure();
        // One client instance is created per configure run and shared by every injection of
        // MdmServiceClient.
        bind(MdmServiceClient.class).toInstance(new MdmServiceClient(this.context));
        bindCommand();
        bindController();
    }
}
