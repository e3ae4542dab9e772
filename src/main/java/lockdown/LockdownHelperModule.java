/*
 * For AFW managed and COPE devices from API 23, overrides bindSingletons so that
 * PersistentPreferredLauncherLockdown backs HomeLauncherManager.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.lockdown3.HomeLauncherManager;
import app.lockdown3.PersistentPreferredLauncherLockdown;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({ DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE })
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("lockdown-helper")
public class LockdownHelperModule extends LockdownHelperModule2 {

    @Override
    protected void bindSingletons() {
        // Binding the class itself as a singleton makes the HomeLauncherManager link reuse that
        // instance, so injecting either type yields the same object.
        bind(PersistentPreferredLauncherLockdown.class).in(Singleton.class);
        bind(HomeLauncherManager.class).to(PersistentPreferredLauncherLockdown.class).in(Singleton.class);
    }
}
