/*
 * Lockdown module for the listed device models from API 21. Lockdown events go to
 * LgStatusBarController, which toggles status bar expansion, and the lockdown control goes to
 * PackageRestrictionController, both as singletons. It differs from the API 25 module only in its
 * version floor and base module.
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
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.LG)
@ModuleId("lockdown")
public class LgLockdownModuleV21 extends LgLockdownModule2 {

    @Override
    protected void bindPolicies() {
        bind(LockdownListener.class).to(LgStatusBarController.class).in(Singleton.class);
    }

    @Override
    protected void bindLauncherManager() {
        bind(LockdownControl.class).to(PackageRestrictionController.class).in(Singleton.class);
    }
}
