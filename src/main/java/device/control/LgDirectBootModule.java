/*
 * Guice module that supplies LgWipeDevice as the one shared WipeOperations instance for the listed
 * LG MDM models; configure is final, so subclasses cannot change this binding.
 */
package device.control;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.LG_MDM1, DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@DetectorGroup(Vendor2.LG)
@ModuleId("direct-boot-device-factory-reset-manager")
public class LgDirectBootModule extends AbstractModule {

    @Override
    protected final void configure() {
        bind(WipeOperations.class).to(LgWipeDevice.class).in(Singleton.class);
    }
}
