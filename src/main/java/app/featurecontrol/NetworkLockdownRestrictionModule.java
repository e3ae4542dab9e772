/*
 * Module annotated for managed devices on Android M and later, with a vendor detector group. Its
 * only binding maps RestrictionController2 to NetworkLockdownPolicy.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("network-lockdown-restriction")
public final class NetworkLockdownRestrictionModule extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton scope: every RestrictionController2 injection in this injector receives the same
        // NetworkLockdownPolicy instance.
        bind(RestrictionController2.class)
                .to(NetworkLockdownPolicy.class)
                .in(Singleton.class);
    }
}
