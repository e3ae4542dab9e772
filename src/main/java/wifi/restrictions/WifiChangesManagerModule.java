/*
 * Guice module that binds WifiChangesRestriction to WifiPolicyChangesRestriction, the Knox
 * WifiPolicy implementation. It applies to the listed SAMSUNG_MDM recipes and the
 * AFW_COPE_MANAGED_DEVICE and AFW_MANAGED_DEVICE managed modes, under the wifi-changes-manager id.
 */
package wifi.restrictions;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@ModuleId("wifi-changes-manager")
public class WifiChangesManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WifiChangesRestriction.class).to(WifiPolicyChangesRestriction.class);
    }
}
