/*
 * Guice module that binds WipeOperations to WorkProfileWipeDevice, which is backed by the device
 * policy manager, as one shared instance for the listed Sony MDM models. configure is final, so
 * subclasses keep this binding.
 */
package device.control;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SONY_MDM2, DeviceModel2.SONY_MDM3, DeviceModel2.SONY_MDM4, DeviceModel2.SONY_MDM7, DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
@DetectorGroup(Vendor2.SONY)
@ModuleId("direct-boot-device-factory-reset-manager")
public class SonyDirectBootModule extends AbstractModule  {

    @Override
    protected final void configure() {
        bind(WipeOperations.class).to(WorkProfileWipeDevice.class).in(Singleton.class);
    }
}
