/*
 * Lockdown module for the SAMSUNG_MDM55 and SAMSUNG_MDM57 recipe groups. It binds the foreground
 * tracker to BlacklistLockdownManager2, the lockdown processor to UsageStatsLockdownManager and
 * the lockdown policy to SamsungKioskLockdownProcessor, each as a singleton.
 */
package lockdown;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.lockdown.UsageStatsLockdownManager;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("lockdown")
public class SamsungLockdownModule  extends AbstractLockdownModule {
    @Override
    protected void bindForegroundTrackers() {
        bind(LockdownBlacklistSource.class).to(BlacklistLockdownManager2.class).in(Singleton.class);
    }

    // Final, so subclasses cannot swap out the UsageStatsLockdownManager processor.
    @Override
    protected final void bindLockdownProcessor() {
        bind(LockdownController3.class).to(UsageStatsLockdownManager.class).in(Singleton.class);
    }

    @Override
    protected void bindPolicies() {
        bind(LockdownListener.class).to(SamsungKioskLockdownProcessor.class).in(Singleton.class);
    }
}
