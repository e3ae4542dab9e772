/*
 * For the listed Sony MDM models, binds WipeOperations to one shared SonyWipeDevice under the
 * device-wipe-manager module id.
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
@DetectorGroup(Vendor2.SONY)
@RecipeGroup({
        DeviceModel2.SONY_MDM2,
        DeviceModel2.SONY_MDM3,
        DeviceModel2.SONY_MDM4,
        DeviceModel2.SONY_MDM7,
        DeviceModel2.SONY_MDM71,
        DeviceModel2.SONY_MDM8})
public class SonyDeviceWipeModule extends AbstractModule {
    @Override
    protected final void configure() {
        bind(WipeOperations.class).to(SonyWipeDevice.class).in(Singleton.class);
    }
}
