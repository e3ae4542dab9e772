/*
 * Lockdown bindings for the SAMSUNG_MDM5 model on Samsung devices, filling
 * AbstractLockdownModule's hooks. The blacklist source is BlacklistLockdownManager2, the processor
 * is UsageStatsLockdownManager, and SamsungKioskPolicies is the lockdown listener, each as a
 * singleton.
 */
package lockdown;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.lockdown.UsageStatsLockdownManager;

@RecipeGroup(DeviceModel2.SAMSUNG_MDM5)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("lockdown")
public class SamsungLockdownModule2 extends AbstractLockdownModule {

    @Override
    protected void bindForegroundTrackers() {
        bind(LockdownBlacklistSource.class).to(BlacklistLockdownManager2.class).in(Singleton.class);
    }

    @Override
    protected void bindLockdownProcessor() {
        bind(LockdownController3.class).to(UsageStatsLockdownManager.class).in(Singleton.class);
    }

    @Override
    protected void bindPolicies() {
        bind(LockdownListener.class).to(SamsungKioskPolicies.class).in(Singleton.class);
    }

}
