/*
 * For the listed LG MDM models, keeps the base device bindings and resolves DeviceActions to
 * AlwaysAllowedReboot.
 */
package device.control;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleId("device")
@DetectorGroup(Vendor2.LG)
@RecipeGroup({
        DeviceModel2.LG_MDM1,
        DeviceModel2.LG_MDM2,
        DeviceModel2.LG_MDM23,
        DeviceModel2.LG_MDM31,
        DeviceModel2.LG_MDM621
})
public class LgDeviceModule extends BaseDeviceModule {

    @Override
    protected void configure() {
        super.configure();
        // Scoping the class itself as a singleton and linking DeviceActions to it makes both keys
        // share one instance.
        bind(AlwaysAllowedReboot.class).in(Singleton.class);
        bind(DeviceActions.class).to(AlwaysAllowedReboot.class);
    }
}
