/*
 * Lockdown module for the listed device models from API 25 (N_MR1), built on
 * Plus71LockdownModule2. It binds the same singletons as the API 21 variant: LgStatusBarController
 * for lockdown events and PackageRestrictionController as the lockdown control.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleMarker
@RecipeGroup({
        DeviceModel2.LG_MDM23,
        DeviceModel2.LG_MDM31,
        DeviceModel2.LG_MDM621,
})
@VersionRange(min = Build.VERSION_CODES.N_MR1)
@DetectorGroup(Vendor2.LG)
@ModuleId("lockdown")
public class LgLockdownModuleV25 extends Plus71LockdownModule2 {

    @Override
    protected void bindPolicies() {
        bind(LockdownListener.class).to(LgStatusBarController.class).in(Singleton.class);
    }

    @Override
    protected void bindLauncherManager() {
        bind(LockdownControl.class).to(PackageRestrictionController.class).in(Singleton.class);
    }
}
