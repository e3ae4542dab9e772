/*
 * Guice module that binds WifiConfigRestriction to UserManagerWifiConfigRestriction for the
 * AFW_MANAGED_DEVICE recipe and the Google detector group, with no Android version bound.
 */
package wifi.restrictions;

import com.google.inject.AbstractModule;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi-profiles-manager")
public class ManagedWifiProfilesModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(WifiConfigRestriction.class).to(UserManagerWifiConfigRestriction.class);
    }
}
