/*
 * Extends the parent device module with a DeviceManager built once during configure; toInstance
 * makes every injection receive that same object.
 */
package device.control;

import android.device.DeviceManager;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.UROVO_MDM1)
@DetectorGroup(Vendor2.UROVO)
@ModuleId("device")
public class UrovoModule extends PidionModule {

	@Override
	protected void configure() {
		super.configure();
        bind(DeviceManager.class)
                .toInstance(new DeviceManager());
	}
}
