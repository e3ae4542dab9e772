/*
 * Guice module that binds WifiConfigRestriction to WifiPolicyProfilesRestriction, which is backed
 * by the Knox WifiPolicy. Its annotations select the five SAMSUNG_MDM recipes listed and the
 * Samsung detector group.
 */
package wifi.restrictions;

import com.google.inject.AbstractModule;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("wifi-profiles-manager")
public class SamsungWifiProfilesModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WifiConfigRestriction.class).to(WifiPolicyProfilesRestriction.class);
    }
}
