/*
 * Guice module that binds WifiConfigRestriction to DpmWifiConfigRestriction, which works through
 * DeviceDpmWrapper; its annotations limit it to the AFW_COPE_MANAGED_PROFILE recipe, Android O or
 * later and the Google detector group.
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

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("wifi-profiles-manager")
public final class CopeWifiProfilesModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WifiConfigRestriction.class).to(DpmWifiConfigRestriction.class);
    }
}
