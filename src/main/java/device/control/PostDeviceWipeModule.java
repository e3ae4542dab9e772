/*
 * Module whose annotations limit it to two managed-device modes, one recipe group, Lollipop and
 * later, and one vendor detector. It binds the wipe-time interfaces: WipeActions to
 * ImmortalityResetHandler and AgentWiper to AgentWiperImpl.
 */
package device.control;

import android.os.Build;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.wipe.AgentWiper;
import app.wipe.AgentWiperImpl;
import app.wipe.ImmortalityResetHandler;
import app.wipe.WipeActions;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "post-device-wipe")
public class PostDeviceWipeModule extends ActionLaunchModule {
    @Override
    public void configure() {
        bind(WipeActions.class).to(ImmortalityResetHandler.class);
        bind(AgentWiper.class).to(AgentWiperImpl.class);
    }
}
