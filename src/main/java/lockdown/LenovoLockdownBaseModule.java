/*
 * Lockdown module for the LENOVO_MDM1 recipe group that runs the LockdownBaseModule configuration
 * and then binds LockdownControl to SamsungLauncherLockdown and LenovoFawReceiver as singletons.
 * Its hooks bind the foreground tracker to BlacklistLockdownManager2 and LockdownController3 to
 * LockdownManagerImpl; LenovoLockdownModule overrides the latter.
 */
package lockdown;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleMarker;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.lockdown.LockdownManagerImpl;

@ModuleMarker
@RecipeGroup(DeviceModel2.LENOVO_MDM1)
@DetectorGroup(Vendor2.LENOVO)
@ModuleId("lockdown")
public class LenovoLockdownBaseModule extends LockdownBaseModule {
    @Override
    public void configure() {
        super.configure();
        bind(LockdownControl.class).to(SamsungLauncherLockdown.class).in(Singleton.class);
        bind(LenovoFawReceiver.class).in(Singleton.class);
    }

    @Override
    protected void bindForegroundTrackers() {
        bind(LockdownBlacklistSource.class).to(BlacklistLockdownManager2.class).in(Singleton.class);
    }

    @Override
    protected void bindLockdownProcessor() {
        bind(LockdownController3.class).to(LockdownManagerImpl.class).in(Singleton.class);
    }
}
