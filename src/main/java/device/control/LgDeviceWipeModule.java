/*
 * For the listed LG MDM models, binds WipeOperations to one shared LgDeviceWipeManager under the
 * device-wipe-manager module id. That id is also used by the Sony, Samsung and default wipe
 * modules.
 */
package device.control;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleId("device-wipe-manager")
@DetectorGroup(Vendor2.LG)
@RecipeGroup({
        DeviceModel2.LG_MDM1,
        DeviceModel2.LG_MDM2,
        DeviceModel2.LG_MDM23,
        DeviceModel2.LG_MDM31,
        DeviceModel2.LG_MDM621})
public class LgDeviceWipeModule extends AbstractModule {
    @Override
    protected final void configure() {
        bind(WipeOperations.class).to(LgDeviceWipeManager.class).in(Singleton.class);
    }
}
