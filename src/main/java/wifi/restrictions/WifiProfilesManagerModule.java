/*
 * Guice module that binds WifiConfigRestriction to UserManagerWifiConfigRestriction for the
 * AFW_MANAGED_DEVICE mode, the listed SAMSUNG_MDM recipes and the Google detector group. It uses
 * the same wifi-profiles-manager id as the other configuration-restriction modules.
 */
package wifi.restrictions;

import com.google.inject.AbstractModule;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi-profiles-manager")
public class WifiProfilesManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WifiConfigRestriction.class).to(UserManagerWifiConfigRestriction.class);
    }
}
