/*
 * Guice module that binds WifiConfigRestriction to AdminWifiConfigRestriction, so injected users
 * read the restriction from the admin's policy bundle; its annotations tie it to the
 * AFW_MANAGED_DEVICE recipe, Android N or later and the Google detector group.
 */
package wifi.restrictions;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi-profiles-manager")
public final class AfwManagedWifiConfigModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WifiConfigRestriction.class).to(AdminWifiConfigRestriction.class);
    }

}
