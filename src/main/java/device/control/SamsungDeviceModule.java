/*
 * Samsung MDM recipe "device" module that adds a KnoxDeviceRebooter as DeviceActions on top of the
 * base device bindings.
 */
package device.control;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("device")
public class SamsungDeviceModule extends BaseDeviceModule {
    protected void bindKnoxDevice(){
        // Only KnoxDeviceRebooter is scoped. The DeviceActions link is unscoped but resolves
        // through it, so both share one instance. A subclass can override this method to swap the
        // pair.
        bind(KnoxDeviceRebooter.class).in(Singleton.class);
        bind(DeviceActions.class).to(KnoxDeviceRebooter.class);
    }

    @Override
    protected void configure() {
        super.configure();
        bindKnoxDevice();
    }
}
