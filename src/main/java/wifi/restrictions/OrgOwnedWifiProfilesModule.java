/*
 * Guice module that binds WifiConfigRestriction to ParentProfileWifiConfigRestriction, so the
 * restriction acts through the parent-profile policy manager; its annotations select the
 * AFW_ORGANIZATION_OWNED_MANAGED_PROFILE recipe, Android R or later and the Google detector group.
 */
package wifi.restrictions;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi-profiles-manager")
public final class OrgOwnedWifiProfilesModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WifiConfigRestriction.class).to(ParentProfileWifiConfigRestriction.class);
    }
}
