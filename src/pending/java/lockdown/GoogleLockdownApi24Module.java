/*
 * For managed devices from API 24, keeps every GoogleLockdownModule binding and changes only
 * LockdownBlacklistSource, to SuspendingLockdownRestrictions, which adds launcher suspension on
 * top of the base whitelist behavior.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("lockdown")
public class GoogleLockdownApi24Module extends GoogleLockdownModule {
    @Override
    protected void bindForegroundTrackers() {
        bind(LockdownBlacklistSource.class).to(SuspendingLockdownRestrictions.class).in(Singleton.class);
    }
}
