/*
 * Post-wipe module for managed and COPE devices that binds WipeActions to the report-only
 * implementation and AgentWiper to AgentWiperImpl. Both bindings are unscoped, so each injection
 * point receives a fresh instance.
 */
package device.control;

import android.os.Build;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.wipe.AgentWiper;
import app.wipe.AgentWiperImpl;
import app.wipe.ReportOnlyWipeActions;
import app.wipe.WipeActions;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("post-device-wipe")
public class PostWipeModule2 extends ActionLaunchModule {
	@Override
	public void configure() {
		bind(WipeActions.class).to(ReportOnlyWipeActions.class);
		bind(AgentWiper.class).to(AgentWiperImpl.class);
	}
}
